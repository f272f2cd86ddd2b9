/*
 * Wraps each subclass screen in a shared base layout that holds a navigation-bar container and a
 * content container, and lets subclasses fill the bar, set its title and buttons, and swap
 * fragments in the content area. Each setContentView overload inflates the base layout, finds both
 * containers, adds the subclass content and then calls initViews. The bar and fragment helpers
 * need those containers, so they call setContentView(null) first when it has not run. Back clicks
 * in the bar go through onBackAction, which finishes the activity unless overridden.
 */
package com.galvofen.wecash.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradeto.R;

public abstract class BaseActivity extends FragmentActivity {

	protected FrameLayout flContent;
	private FrameLayout flNavigationBar;

	private ImageView butnNavigationBack;
	private View layoutNavigationBack;

	protected Button butnNavigationRight;
	private TextView tvTitle;

	protected Fragment currentFragment;

	private Context context;
	private static boolean sActivityInitialized = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before any content is set, so it comes before
		// super.onCreate and before any subclass calls setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//强制为竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if (!sActivityInitialized) {
			sActivityInitialized = true;
		}
		super.onCreate(savedInstanceState);
		this.context=this;
	}

	@Override
	public void setContentView(int layoutResID) {
		// The given layout is not set directly: the base layout becomes the window content, and
		// the given layout is inflated into its content container.
		super.setContentView(R.layout.common_base_activity);

		flNavigationBar = (FrameLayout) findViewById(R.id.fl_activity_navigation_bar);
		flContent = (FrameLayout) findViewById(R.id.fl_activity_content);

		View contentView = getLayoutInflater().inflate(layoutResID, null);

		if (contentView != null) {
			flContent.addView(contentView);
		}

		// initViews runs after the content is attached, so subclasses can find their views.
		initViews();
	}
	
	@Override
	public void setContentView(View view) {
		super.setContentView(R.layout.common_base_activity);

		flNavigationBar = (FrameLayout) findViewById(R.id.fl_activity_navigation_bar);
		flContent = (FrameLayout) findViewById(R.id.fl_activity_content);

		if (view != null) {
			flContent.addView(view);
		}

		initViews();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(R.layout.common_base_activity);

		flNavigationBar = (FrameLayout) findViewById(R.id.fl_activity_navigation_bar);
		flContent = (FrameLayout) findViewById(R.id.fl_activity_content);

		if (view != null) {
			flContent.addView(view, params);
		}

		initViews();
	}

	/**
	 * 由子类调用，设置自定义导航条内容
	 * 
	 * @param layoutResId
	 *            导航条的布局资源Id
	 */
	protected void setNavigationBarView(int layoutResId) {
		View view = LayoutInflater.from(this).inflate(layoutResId, null);
		setNavigationBarView(view);
	}

	protected void setNavigationBarGone() {
		if (null != flContent) {
			// The cast requires flContent's parent in the base layout to be a RelativeLayout.
			// Clearing all four margins is the only change made here, and the bar container itself
			// is left as it is.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) flContent.getLayoutParams();
			lp.setMargins(0, 0, 0, 0);
			flContent.setLayoutParams(lp);
		}
	}

	/**
	 * 由子类调用，设置自定义导航条内容
	 * 
	 * @param view
	 *            自定义导航条内容
	 */
	protected void setNavigationBarView(View view) {
		if (flNavigationBar == null) {
			// A null argument picks the View overload, which attaches no content, so this only
			// builds the base layout and runs initViews.
			setContentView(null);
		}

		// The bar's children are looked up after adding, so any id the custom layout lacks leaves
		// its field null, and the button setters below then do nothing.
		flNavigationBar.addView(view);

		butnNavigationBack = (ImageView) flNavigationBar.findViewById(R.id.btn_navigation_back);
		layoutNavigationBack = flNavigationBar.findViewById(R.id.layoutNavigationBack);
		butnNavigationRight = (Button) flNavigationBar.findViewById(R.id.btn_navigation_done);
		tvTitle = (TextView) flNavigationBar.findViewById(R.id.tv_navigation_title);

		// The back image and its surrounding layout both route to onBackAction, so overriding that
		// one method changes both.
		if (butnNavigationBack != null) {
			butnNavigationBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackAction();
				}
			});
		}

		if(layoutNavigationBack!=null)
		{

			layoutNavigationBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackAction();
				}
			});
		}
	}


	public void setNavigationBackButtonVisible(Boolean visible) {
		if (butnNavigationBack != null) {
			// Hiding uses INVISIBLE, so the button keeps its space in the bar.
			butnNavigationBack.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	public void setNavigationBackButtonImageIcon(int resId) {
		if (butnNavigationBack != null) {
			butnNavigationBack.setImageResource(resId);
		}
	}

	public void setNavigationDoneButtonVisible(Boolean visible) {
		if (butnNavigationRight != null) {
			butnNavigationRight.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	public void setNavigationDoneButtonImageIcon(int resId) {
		if (butnNavigationRight != null) {
			butnNavigationRight.setBackgroundResource(resId);
		}
	}

	public void setNavigationDoneButtonTitle(String title) {
		if (butnNavigationRight != null) {
			butnNavigationRight.setText(title);
		}
	}

	public void setNavigationDoneButtonTitle(String title,View.OnClickListener clickListener) {
		if (butnNavigationRight != null) {
			butnNavigationRight.setText(title);
			butnNavigationRight.setOnClickListener(clickListener);
		}
	}

	public void setNavigationDoneButtonTitle(int titleId) {
		setNavigationDoneButtonTitle(getString(titleId));
	}

	protected void setNavigationTitle(final String title) {
		if (tvTitle == null) {
			// Unlike the button setters, a missing title view is an error, so a bar layout
			// containing the title id must be set first.
			throw new IllegalStateException("未设置标题栏文本控件，不能设置标题");
		}

		// A null or empty title leaves the current text in place.
		if (!TextUtils.isEmpty(title)) {
			tvTitle.setText(title);
		}
	}

	protected void setNavigationTitle(final int titleId) {
		setNavigationTitle(getString(titleId));
	}

	protected void hideStatusBar() {
		// The fullscreen flags are changed only below API level 16; on newer levels this and
		// showStatusBar do nothing.
		if (Build.VERSION.SDK_INT < 16) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	protected void showStatusBar() {
		if (Build.VERSION.SDK_INT < 16) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
	}

	protected void onBackAction() {
		finish();
	}

	public abstract void initViews();

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected void showFragment(Fragment fragment) {
		if (flContent == null) {
			setContentView(null);
		}

		// Showing the fragment that is already current skips the transaction and only requests a
		// layout.
		if (currentFragment != fragment) {
			FragmentManager manager = getSupportFragmentManager();

			FragmentTransaction fragmentTransaction = manager.beginTransaction();
			if (currentFragment != null) {
				fragmentTransaction.hide(currentFragment);
			}

			// A fragment added earlier is only shown again, keeping its view. For example, showing
			// A, then B, then A hides A and adds B, then hides B and shows A.
			if (!fragment.isAdded()) {
				fragmentTransaction.add(R.id.fl_activity_content, fragment);
			} else {
				fragmentTransaction.show(fragment);
			}

			currentFragment = fragment;

			fragmentTransaction.commitAllowingStateLoss();
		}

		flContent.requestLayout();
	}

	protected void destroyFragment(Fragment fragment){
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = manager.beginTransaction();
		fragmentTransaction.remove(fragment);
		// Clearing currentFragment keeps showFragment from later hiding a removed fragment.
		if (currentFragment == fragment) {
			currentFragment = null;
		}
		// Plain commit throws IllegalStateException if called after the activity's state is saved.
		fragmentTransaction.commit();
	}
}
