#!/usr/bin/env bash
# Stands in for Amazon S3: the served package org.gaul:s3proxy:2.6.0 (jar-with-dependencies), filesystem-nio2
# backend under stubs/run/s3, over HTTPS on 127.0.0.1:$S3_PUERTO (8094). At each start it makes a new keystore
# (keytool), the program's truststore CNF/security/cacerts (PATHCERT/PWCERT of CNF/config.properties), new access
# keys (stubs/run/s3proxy.conf, read by the ServiciosAdministrados stand-in) and the legacy regions XML
# (stubs/run/regions.xml) that maps the regions the code uses to 127.0.0.1. None of them is committed.
set -euo pipefail
cd "$(dirname "$0")/.."
RUN=stubs/run
PUERTO=${S3_PUERTO:-8094}
JAR=$RUN/s3proxy-2.6.0-jar-with-dependencies.jar
mkdir -p "$RUN/s3" CNF/security
if [ -f "$RUN/s3proxy.pid" ] && kill -0 "$(cat "$RUN/s3proxy.pid")" 2>/dev/null; then
	kill "$(cat "$RUN/s3proxy.pid")"; sleep 1
fi
[ -f "$JAR" ] || mvn -q -B dependency:copy -Dartifact=org.gaul:s3proxy:2.6.0:jar:jar-with-dependencies -DoutputDirectory="$RUN"

rm -f "$RUN/s3.jks" "$RUN/s3.crt" CNF/security/cacerts
keytool -genkeypair -alias s3proxy -keyalg RSA -keysize 2048 -validity 30 -dname CN=127.0.0.1 -ext SAN=ip:127.0.0.1 \
	-keystore "$RUN/s3.jks" -storepass changeit -keypass changeit 2>/dev/null
keytool -exportcert -alias s3proxy -keystore "$RUN/s3.jks" -storepass changeit -file "$RUN/s3.crt" 2>/dev/null
keytool -importcert -noprompt -alias s3proxy -file "$RUN/s3.crt" -keystore CNF/security/cacerts -storepass changeit 2>/dev/null

ID=$(head -c 10 /dev/urandom | od -An -tx1 | tr -d ' \n' | tr a-z A-Z)
SECRETO=$(head -c 30 /dev/urandom | base64 | tr -d '=+/\n')
cat > "$RUN/s3proxy.conf" <<CONF
s3proxy.secure-endpoint=https://127.0.0.1:$PUERTO
s3proxy.keystore-path=$PWD/$RUN/s3.jks
s3proxy.keystore-password=changeit
s3proxy.authorization=aws-v2-or-v4
s3proxy.identity=$ID
s3proxy.credential=$SECRETO
jclouds.identity=$ID
jclouds.credential=$SECRETO
jclouds.provider=filesystem-nio2
jclouds.filesystem.basedir=$PWD/$RUN/s3
CONF

region() { echo "<Region><Name>$1</Name><Endpoint><ServiceName>s3</ServiceName><Http>false</Http><Https>true</Https><Hostname>127.0.0.1:$PUERTO</Hostname></Endpoint></Region>"; }
cat > "$RUN/regions.xml" <<XML
<?xml version="1.0" encoding="UTF-8"?>
<XML><Regions>$(region us-east-2)$(region us-west-2)</Regions>
<Services><Service><Name>s3</Name><RegionName>us-east-2</RegionName><RegionName>us-west-2</RegionName></Service></Services></XML>
XML

# The keys and the bucket of the SQL scripts for PeticionesSD's handlers (environment of the program's host).
mkdir -p "$RUN/s3/sd-scripts"
echo "export KEY_ID_AWS=$ID SECRET_KEY_AWS=$SECRETO USER_NAME_AWS=sd-scripts" >"$RUN/aws.env"

nohup java -jar "$JAR" --properties "$RUN/s3proxy.conf" >"$RUN/s3proxy.log" 2>&1 &
echo $! >"$RUN/s3proxy.pid"
for _ in $(seq 100); do
	(exec 3<>"/dev/tcp/127.0.0.1/$PUERTO") 2>/dev/null && { echo "s3proxy on https://127.0.0.1:$PUERTO (pid $(cat "$RUN/s3proxy.pid"))"; exit 0; }
	sleep 0.2
done
cat "$RUN/s3proxy.log"; exit 1
