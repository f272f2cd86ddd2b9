-- The region table (administrative division codes of GB/T 2260): a few real provinces with their
-- cities and districts, as AddressDao queries them (provinces, cities by provinceid, areas by cityid).
-- The app ships it as src/main/assets/china_city.db, built from this file:
--   rm -f src/main/assets/china_city.db; sqlite3 src/main/assets/china_city.db < stubs/appserver/china_city.sql
-- The app-server stand-in (OrderApi) reads this file to name the regions of an order's address.
CREATE TABLE provinces(provinceid INTEGER PRIMARY KEY, province TEXT);
CREATE TABLE cities(cityid INTEGER PRIMARY KEY, city TEXT, provinceid INTEGER);
CREATE TABLE areas(areaid INTEGER PRIMARY KEY, area TEXT, cityid INTEGER);

INSERT INTO provinces VALUES(110000,'北京市');
INSERT INTO provinces VALUES(310000,'上海市');
INSERT INTO provinces VALUES(330000,'浙江省');
INSERT INTO provinces VALUES(440000,'广东省');
INSERT INTO provinces VALUES(510000,'四川省');

INSERT INTO cities VALUES(110100,'市辖区',110000);
INSERT INTO cities VALUES(310100,'市辖区',310000);
INSERT INTO cities VALUES(330100,'杭州市',330000);
INSERT INTO cities VALUES(330200,'宁波市',330000);
INSERT INTO cities VALUES(440100,'广州市',440000);
INSERT INTO cities VALUES(440300,'深圳市',440000);
INSERT INTO cities VALUES(510100,'成都市',510000);

INSERT INTO areas VALUES(110101,'东城区',110100);
INSERT INTO areas VALUES(110102,'西城区',110100);
INSERT INTO areas VALUES(110105,'朝阳区',110100);
INSERT INTO areas VALUES(110106,'丰台区',110100);
INSERT INTO areas VALUES(110108,'海淀区',110100);
INSERT INTO areas VALUES(310101,'黄浦区',310100);
INSERT INTO areas VALUES(310104,'徐汇区',310100);
INSERT INTO areas VALUES(310105,'长宁区',310100);
INSERT INTO areas VALUES(310115,'浦东新区',310100);
INSERT INTO areas VALUES(330102,'上城区',330100);
INSERT INTO areas VALUES(330106,'西湖区',330100);
INSERT INTO areas VALUES(330108,'滨江区',330100);
INSERT INTO areas VALUES(330203,'海曙区',330200);
INSERT INTO areas VALUES(330212,'鄞州区',330200);
INSERT INTO areas VALUES(440103,'荔湾区',440100);
INSERT INTO areas VALUES(440104,'越秀区',440100);
INSERT INTO areas VALUES(440105,'海珠区',440100);
INSERT INTO areas VALUES(440106,'天河区',440100);
INSERT INTO areas VALUES(440303,'罗湖区',440300);
INSERT INTO areas VALUES(440304,'福田区',440300);
INSERT INTO areas VALUES(440305,'南山区',440300);
INSERT INTO areas VALUES(510104,'锦江区',510100);
INSERT INTO areas VALUES(510105,'青羊区',510100);
INSERT INTO areas VALUES(510107,'武侯区',510100);
