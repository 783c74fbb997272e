#!/usr/bin/env bash
# Starts EvleTo ORS in MicroEmulator's window (needs a display), with the stub station and repository site on
# localhost:18000 (the JVM's HTTP proxy setting points the repository URL at it) and the stub audio device
# ahead of MicroEmulator on the classpath; the "played" bytes go to target/speaker.raw.
set -e
cd "$(dirname "$0")"
mvn -q -B package -DskipTests
java -cp target/test-classes stub.StationServer 18000 &
server=$!
trap 'kill $server' EXIT
java -Dhttp.proxyHost=localhost -Dhttp.proxyPort=18000 -Dspeaker.out=target/speaker.raw \
    -cp target/test-classes:target/microemulator.jar org.microemu.app.Main target/evleto-ors.jar
