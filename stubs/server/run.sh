#!/bin/sh
# Starts the stub server (stubs/server/StubServer.java) from the project root, first making its
# self-signed keystore target/stubs.jks if missing. Tests trust that keystore and map the hosts
# with stubs/server/hosts (see pom.xml's surefire argLine).
cd "$(dirname "$0")/../.." || exit 1
mkdir -p target
if [ ! -f target/stubs.jks ]; then
    keytool -genkeypair -keystore target/stubs.jks -storepass changeit -keypass changeit \
        -alias stub -keyalg RSA -keysize 2048 -validity 36500 \
        -dname CN=cloud-config.example -ext SAN=dns:cloud-config.example,dns:www.google.com || exit 1
fi
exec java stubs/server/StubServer.java
