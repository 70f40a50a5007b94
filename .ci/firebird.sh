#!/usr/bin/env bash
# Installs and starts Debian's Firebird 3 server for the tests, SYSDBA password masterkey (legacy auth, wire crypt enabled).
set -e
CONF=/etc/firebird/3.0/firebird.conf
if ! command -v isql-fb >/dev/null || [ ! -x /usr/sbin/fbguard ]; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y firebird3.0-server firebird3.0-utils
fi
grep -q '^ServerMode = SuperClassic' $CONF || cat >> $CONF <<'CONF'
AuthServer = Srp, Legacy_Auth
UserManager = Srp, Legacy_UserManager
WireCrypt = Enabled
ServerMode = SuperClassic
CONF
pkill -x fbguard || true; pkill -x firebird || true; sleep 1
su -s /bin/sh firebird -c '/usr/sbin/fbguard -daemon -forever'
for i in $(seq 1 30); do (echo > /dev/tcp/127.0.0.1/3050) 2>/dev/null && break; sleep 1; done
INIT=/tmp/fbinit.fdb
for PW in masterkey "$(. /etc/firebird/3.0/SYSDBA.password; echo $ISC_PASSWORD)"; do
	rm -f $INIT
	echo "create database '127.0.0.1:$INIT'; create or alter user SYSDBA password 'masterkey' using plugin Legacy_UserManager; commit;" \
		| isql-fb -q -user SYSDBA -password "$PW" && break
done
chmod o+rw /etc/firebird/3.0/databases.conf
