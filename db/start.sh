#!/bin/bash
# Installs (when missing) and starts the MariaDB server, creates the databases bsbm and university
# and the user nordatia, and loads the sample rows afresh. Run as root; safe to run again.
set -e
cd "$(dirname "$0")"

if [ ! -x /usr/sbin/mariadbd ]; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi

if ! mariadb-admin ping >/dev/null 2>&1; then
  service mariadb start
fi

mariadb <<'SQL'
CREATE DATABASE IF NOT EXISTS bsbm;
CREATE DATABASE IF NOT EXISTS university;
CREATE USER IF NOT EXISTS 'nordatia'@'localhost' IDENTIFIED BY 'nordatia';
GRANT ALL PRIVILEGES ON bsbm.* TO 'nordatia'@'localhost';
GRANT ALL PRIVILEGES ON university.* TO 'nordatia'@'localhost';
SQL

mariadb bsbm < bsbm.sql
mariadb university < university.sql
