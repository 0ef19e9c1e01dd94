# Stand-in for the Android launcher's start: builds the app and runs standin.Start under Robolectric, commands on stdin.
set -e
cd "$(dirname "$0")/../.."
# Maven gets no stdin (its exec steps would swallow the typed commands) and writes to stderr.
mvn -q -B -DskipTests test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test.classpath </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false \
    -Djdk.net.hosts.file=stubs/host/hosts -Djavax.net.ssl.trustStore=target/host/trust.p12 -Djavax.net.ssl.trustStorePassword=standin \
    --add-opens=java.base/java.io=ALL-UNNAMED \
    -cp "target/test-classes:target/classes:$(cat target/test.classpath):target/aar/monitor.jar" standin.Start
