#!/usr/bin/env bash
# Starts the app in Robolectric, its host: builds, then runs the driver (src/test/java/com/galvenex/xyzw/AppDriver.java),
# which starts the stand-in servers on this machine, launches the app from its manifest and reads commands from standard input.
set -euo pipefail
cd "$(dirname "$0")/.."
case "${PORT_PREFIX:-1}" in
  [1-6]) ;;
  *) echo "PORT_PREFIX must be 1 to 6: the stand-ins' ports are <prefix>1080, <prefix>1085, <prefix>1443 ..." >&2; exit 2 ;;
esac
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test-cp.txt </dev/null >&2
settings=$(sed -n '/<systemPropertyVariables>/,/<\/systemPropertyVariables>/s#.*<\([a-zA-Z.]*\)>\(.*\)</.*#-D\1=\2#p' pom.xml | sed -e 's/\${surefire.forkNumber}/1/g' -e "s/\\\${test.port.prefix}/${PORT_PREFIX:-1}/g" -e "s#\\\${project.build.directory}#$PWD/target#g")
exec java --add-opens=java.base/java.io=ALL-UNNAMED $settings ${SCAN_PICTURE:+-Dscan.picture=$SCAN_PICTURE} -Drobolectric.usePreinstrumentedJars=false -Djava.library.path=target/native -Djdk.net.hosts.file=build/hosts -cp "target/test-classes:target/classes:$(cat target/test-cp.txt)" com.galvenex.xyzw.AppDriver
