-- The transmitter's database: a table a vehicle, gps.<username><number_of_vehicle>,
-- here for the example user of stubs/users.txt (driver, vehicle 7), who may insert into it.
CREATE DATABASE IF NOT EXISTS gps;
CREATE TABLE IF NOT EXISTS gps.driver7 (
    lat BLOB,
    lon BLOB,
    alt DOUBLE,
    sat INT,
    speed DOUBLE,
    hdop DOUBLE,
    date DATE,
    time TIME,
    auth BOOLEAN
);
CREATE USER IF NOT EXISTS 'driver'@'127.0.0.1' IDENTIFIED BY 'dbsecret';
GRANT INSERT ON gps.driver7 TO 'driver'@'127.0.0.1';
