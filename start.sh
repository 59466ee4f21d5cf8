#!/usr/bin/env bash
# Builds the client, starts the stand-in casino server (stubs/) on 127.0.0.1:$PORT and runs the
# MIDlet game.org.SP_MIDlet in MicroEmulator on a 240x320 device. HOST=Headless runs it without a window;
# CASINO_OPTS passes system properties to the server (see README).
set -e
cd "$(dirname "$0")"
PORT=${PORT:-8080}
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
mkdir -p target/stubs
javac -nowarn -d target/stubs stubs/*.java
java ${CASINO_OPTS:-} -cp target/stubs CasinoServer "$PORT" &
SERVER=$!
trap 'kill $SERVER' EXIT
sed "s#^Server-URL:.*#Server-URL: http://127.0.0.1:$PORT/#" src/main/resources/blackjack.jad > target/run.jad
java -Djava.awt.headless=$([ "${HOST:-Main}" = Headless ] && echo true || echo false) \
  -cp "target/classes:$(cat target/cp.txt)" org.microemu.app.${HOST:-Main} \
  --propertiesjad target/run.jad --rms memory --appclassloader system --resizableDevice 240 320 game.org.SP_MIDlet
