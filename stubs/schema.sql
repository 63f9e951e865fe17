-- Stand-in for the company's MySQL database behind its PHP server: schema and sample data for
-- stubs/WaterMeterServer. Database emac holds the accounts and the concentrators; emac_<alias>
-- holds one company's buildings, customers, meters and payments. Loading it again starts anew.
-- The procedures CUSTOMER_SEND_CMD, CUSTOMER_SEND_CMD_BYADDR and CUSTOMER_CHARGE are a plain
-- stand-in for the part of the real server that commands meters and takes payments: they queue
-- the command in emac.mqttcommand, or record the payment, and answer a message.
SET NAMES utf8mb4;
DROP DATABASE IF EXISTS emac;
DROP DATABASE IF EXISTS emac_demo1;
CREATE DATABASE emac CHARACTER SET utf8mb4;
CREATE DATABASE emac_demo1 CHARACTER SET utf8mb4;

CREATE USER IF NOT EXISTS 'emac_stub'@'localhost' IDENTIFIED BY 'emac_stub';
CREATE USER IF NOT EXISTS 'emac_stub'@'127.0.0.1' IDENTIFIED BY 'emac_stub';
GRANT ALL PRIVILEGES ON `emac%`.* TO 'emac_stub'@'localhost';
GRANT ALL PRIVILEGES ON `emac%`.* TO 'emac_stub'@'127.0.0.1';

USE emac;

CREATE TABLE accounts (
  id INT PRIMARY KEY AUTO_INCREMENT,
  companyalias VARCHAR(32) NOT NULL,
  loginname VARCHAR(64) NOT NULL,
  password CHAR(64) NOT NULL,
  username VARCHAR(64) NOT NULL,
  auths VARCHAR(32) NOT NULL,
  isadmin INT NOT NULL,
  isvalid INT NOT NULL
);
INSERT INTO accounts (companyalias, loginname, password, username, auths, isadmin, isvalid) VALUES
  ('demo1', 'demoadmin', SHA2('watermeter', 256), '演示管理员', '11111111', 2, 1),
  ('demo1', 'operator', SHA2('watermeter', 256), 'D''Angelo', '11111111', 1, 1);

CREATE TABLE jizhongqi_info (
  id INT PRIMARY KEY,
  companyalias VARCHAR(32) NOT NULL,
  alias VARCHAR(64),
  mac_addr VARCHAR(32) NOT NULL,
  iccid VARCHAR(32),
  is_online INT NOT NULL,
  is_check INT NOT NULL
);
INSERT INTO jizhongqi_info VALUES
  (1, 'demo1', '东区集中器', 'JZ0001', NULL, 1, 1),
  (2, 'demo1', NULL, 'JZ0002', NULL, 0, 0),
  (3, 'demo1', 'Cat1表', 'CAT10004', '8986112233AB', 1, 1),
  (4, 'demo2', '别家集中器', 'JZ9001', NULL, 1, 1);

CREATE TABLE jizhongqi_watermeter (
  id INT PRIMARY KEY AUTO_INCREMENT,
  jizhongqi_id INT NOT NULL,
  watermeter_mac VARCHAR(32) NOT NULL,
  server_updatetime DATETIME,
  node_updatetime DATETIME,
  rssi INT,
  rssi_count INT
);
INSERT INTO jizhongqi_watermeter (jizhongqi_id, watermeter_mac, server_updatetime, node_updatetime, rssi, rssi_count) VALUES
  (1, 'A1000001', '2026-12-01 08:00:05', '2026-12-01 08:00:00', -71, 12),
  (1, 'A1000002', '2026-12-01 07:30:05', '2026-12-01 07:30:00', -80, 9),
  (2, 'A1000003', '2026-12-02 09:00:05', '2026-12-02 09:00:00', -65, 15),
  (2, 'A1000006', '2026-12-02 06:00:05', '2026-12-02 06:00:00', -90, 4),
  (2, 'FFFF0000', '2026-11-20 06:00:05', '2026-11-20 06:00:00', -99, 1);

CREATE TABLE mqttcommand (
  id INT PRIMARY KEY AUTO_INCREMENT,
  device_id VARCHAR(32),
  watermeter_mac VARCHAR(32),
  cmdstr VARCHAR(255),
  cmd_type INT,
  username VARCHAR(64),
  addtime DATETIME DEFAULT CURRENT_TIMESTAMP
);

DELIMITER //
CREATE PROCEDURE CUSTOMER_SEND_CMD_BYADDR(IN p_logic VARCHAR(32), IN p_cmd INT, IN p_username VARCHAR(64),
    IN p_value1 INT, IN p_value2 INT, IN p_alias VARCHAR(32))
BEGIN
  SET @stub_sql = CONCAT('INSERT INTO emac.mqttcommand (device_id, watermeter_mac, cmdstr, cmd_type, username) ',
    'SELECT j.mac_addr, m.mac_addr, ?, 1, ? FROM emac_', p_alias, '.meters m ',
    'JOIN emac.jizhongqi_watermeter w ON w.watermeter_mac = m.mac_addr ',
    'JOIN emac.jizhongqi_info j ON j.id = w.jizhongqi_id WHERE m.watermeter_logic = ?');
  SET @stub_cmd = CONCAT_WS(',', p_cmd, p_value1, p_value2), @stub_user = p_username, @stub_logic = p_logic;
  PREPARE stub_stmt FROM @stub_sql;
  EXECUTE stub_stmt USING @stub_cmd, @stub_user, @stub_logic;
  SET @stub_rows = ROW_COUNT();
  DEALLOCATE PREPARE stub_stmt;
  SELECT IF(@stub_rows > 0, CONCAT('命令已发送:', p_logic), CONCAT('未找到水表:', p_logic)) AS message;
END //
DELIMITER ;

USE emac_demo1;

CREATE TABLE buildings (
  id INT PRIMARY KEY,
  name VARCHAR(64) NOT NULL,
  region VARCHAR(64),
  read_freq INT NOT NULL,
  is_check INT NOT NULL
);
INSERT INTO buildings VALUES
  (1, '阳光小区1栋', '东区', 1, 1),
  (2, '阳光小区2栋', '东区', 1, 0),
  (3, '翠苑3栋', '西区', 2, 1);

CREATE TABLE houses (
  id INT PRIMARY KEY,
  building_id INT NOT NULL,
  name VARCHAR(64) NOT NULL,
  is_check INT NOT NULL
);
INSERT INTO houses VALUES
  (1, 1, '1单元101', 1),
  (2, 1, '1单元102', 0),
  (3, 2, '2单元201', 1),
  (4, 2, '2单元202', 1);

CREATE TABLE meters (
  watermeter_logic VARCHAR(32) PRIMARY KEY,
  mac_addr VARCHAR(32) NOT NULL,
  ton DECIMAL(12,2),
  switch_status INT,
  pin_status INT,
  bw INT,
  factor INT,
  preamble INT,
  freq_rx INT,
  freq_tx INT,
  waittime INT,
  battery INT,
  addtime DATETIME,
  company_id INT,
  node_updatetime DATETIME,
  rssi INT
);
INSERT INTO meters VALUES
  ('10000001', 'A1000001', 12.50, 2, 0, 125, 1, 8, 470, 471, 7200, 87, '2025-03-01 10:00:00', 1, '2026-12-01 08:00:00', -71),
  ('10000002', 'A1000002', 3.00, 0, 0, 125, 1, 8, 470, 471, 3600, 90, '2025-03-01 10:00:00', 1, '2026-12-01 07:30:00', -80),
  ('10000003', 'A1000003', 45.20, 1, 0, 125, 1, 8, 470, 471, 7200, 75, '2025-03-02 10:00:00', 1, '2026-12-02 09:00:00', -65),
  ('10000006', 'A1000006', 7.00, 2, 0, 125, 1, 8, 470, 471, 1800, 60, '2025-03-03 10:00:00', 1, '2026-12-02 06:00:00', -90);

CREATE TABLE customer (
  id INT PRIMARY KEY,
  name VARCHAR(64) NOT NULL,
  charge_id VARCHAR(32) NOT NULL,
  building_id INT NOT NULL,
  house_id INT NOT NULL,
  install_position VARCHAR(64),
  address VARCHAR(32),
  serialno VARCHAR(32),
  watermeter_logic VARCHAR(32),
  price DECIMAL(10,2) NOT NULL,
  balance DECIMAL(12,2) NOT NULL
);
INSERT INTO customer VALUES
  (1, '张三', 'C0001', 1, 1, '厨房', '1-101', '01', '10000001', 3.50, 100.00),
  (2, '李四', 'C0002', 1, 2, '阳台', '1-102', '02', '10000002', 3.50, 50.00),
  (3, '王五', 'C0003', 2, 3, '卫生间', '2-201', '03', '10000003', 4.00, 0.00),
  (4, '赵六', 'C0004', 2, 4, '厨房', '2-202', '04', '8986112233AB', 4.00, 20.00),
  (5, '张小六', 'C0005', 3, 0, '门口', '3-001', '05', '10000006', 3.50, 10.00);

CREATE TABLE payment_log (
  id INT PRIMARY KEY AUTO_INCREMENT,
  customer_id INT NOT NULL,
  change_money DECIMAL(12,2) NOT NULL,
  save_money DECIMAL(12,2) NOT NULL,
  change_ton DECIMAL(12,2) NOT NULL,
  change_datetime DATETIME NOT NULL,
  username VARCHAR(64),
  userid INT,
  source VARCHAR(32)
);
INSERT INTO payment_log (customer_id, change_money, save_money, change_ton, change_datetime, username, userid, source) VALUES
  (1, 70.00, 70.00, 20.00, NOW() - INTERVAL 3 DAY, '演示管理员', 1, 'counter'),
  (1, 35.00, 105.00, 10.00, NOW() - INTERVAL 2 DAY, '演示管理员', 1, 'counter'),
  (1, 35.00, 140.00, 10.00, NOW() - INTERVAL 30 DAY, '演示管理员', 1, 'counter');

CREATE VIEW watermeter_view AS
  SELECT watermeter_logic, mac_addr, ton, switch_status, pin_status, bw, factor, preamble, freq_rx, freq_tx,
         waittime, battery, addtime, company_id
  FROM meters;

CREATE VIEW customer_info AS
  SELECT c.id, c.name, c.charge_id, c.watermeter_logic, m.ton, m.node_updatetime, m.switch_status,
         b.name AS building_name, h.name AS house_name, c.install_position, c.address, c.serialno, m.rssi,
         c.building_id, c.house_id
  FROM customer c
  LEFT JOIN buildings b ON b.id = c.building_id
  LEFT JOIN houses h ON h.id = c.house_id
  LEFT JOIN meters m ON m.watermeter_logic = c.watermeter_logic;

DELIMITER //
CREATE PROCEDURE CUSTOMER_SEND_CMD(IN p_customer INT, IN p_cmd INT, IN p_username VARCHAR(64),
    IN p_value1 INT, IN p_value2 INT, IN p_source VARCHAR(32))
BEGIN
  INSERT INTO emac.mqttcommand (device_id, watermeter_mac, cmdstr, cmd_type, username)
    SELECT j.mac_addr, m.mac_addr, CONCAT_WS(',', p_cmd, p_value1, p_value2), 1, p_username
    FROM customer c
    JOIN meters m ON m.watermeter_logic = c.watermeter_logic
    JOIN emac.jizhongqi_watermeter w ON w.watermeter_mac = m.mac_addr
    JOIN emac.jizhongqi_info j ON j.id = w.jizhongqi_id
    WHERE c.id = p_customer;
  SELECT IF(ROW_COUNT() > 0, CONCAT('命令已发送:', p_customer), CONCAT('未找到用户的水表:', p_customer)) AS message;
END //

CREATE PROCEDURE CUSTOMER_CHARGE(IN p_source VARCHAR(32), IN p_customer INT, IN p_money INT,
    IN p_username VARCHAR(64), IN p_userid INT, OUT p_result VARCHAR(255))
BEGIN
  DECLARE v_price DECIMAL(10,2) DEFAULT NULL;
  DECLARE v_balance DECIMAL(12,2) DEFAULT NULL;
  DECLARE v_ton DECIMAL(12,2);
  SELECT price, balance + p_money INTO v_price, v_balance FROM customer WHERE id = p_customer;
  IF v_price IS NULL THEN
    SET p_result = CONCAT('充值失败:未找到用户', p_customer);
  ELSE
    SET v_ton = ROUND(p_money / v_price, 2);
    UPDATE customer SET balance = v_balance WHERE id = p_customer;
    INSERT INTO payment_log (customer_id, change_money, save_money, change_ton, change_datetime, username, userid, source)
      VALUES (p_customer, p_money, v_balance, v_ton, NOW(), p_username, p_userid, p_source);
    SET p_result = CONCAT('充值成功:', p_money, '元,', v_ton, '吨,余额', v_balance, '元');
  END IF;
  SELECT p_result AS message;
END //
DELIMITER ;
