#!/usr/bin/env bash
# JAVA_OPTS is handed to the phone's JVM. Builds the MIDlet jar and the stand-ins, starts the content-server stand-in, and opens the jar in
# MicroEmulator with HTTP pointed at the stand-in. Under xvfb-run when there is no display.
set -euo pipefail
cd "$(dirname "$0")"
port=${PORT:-8765}
mvn -B -q -f stubs/pom.xml install
mvn -B -q -DskipTests package
m2=${HOME}/.m2/repository/org/microemu
java -cp stubs/target/obrora-stubs-1.0.jar stubs.ContentServer "$port" stubs/data &
server=$!
trap 'kill $server' EXIT
run=(java ${JAVA_OPTS:-} -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port"
  -cp "stubs/target/obrora-stubs-1.0.jar:$m2/microemulator/2.0.4/microemulator-2.0.4.jar:$m2/microemu-jsr-120/2.0.3/microemu-jsr-120-2.0.3.jar"
  org.microemu.app.Main "$@" target/obrora-1.0.0.jar)
if [ -z "${DISPLAY:-}" ]; then xvfb-run -a -s "-screen 0 800x600x24" "${run[@]}"; else "${run[@]}"; fi
