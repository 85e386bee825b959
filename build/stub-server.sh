#!/usr/bin/env bash
# Makes what points the app's server names at the stand-in server of stubs/server on this machine:
# the stand-in's key and certificate, a trust store holding that certificate, and a hosts file.
set -euo pipefail
target=${1:-target}
address=${2:-127.0.0.1}
mkdir -p "$target"
if [ ! -f "$target/stub-truststore.p12" ]; then
    rm -f "$target/stub-server.p12" "$target/stub-server.crt"
    keytool -genkeypair -alias stub-server -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=ms.company-cn.example, OU=stand-in server" \
        -ext "SAN=dns:ms.company-cn.example,dns:cs.company-cn.example,dns:localhost" \
        -storetype PKCS12 -keystore "$target/stub-server.p12" -storepass changeit -keypass changeit
    keytool -exportcert -rfc -alias stub-server -keystore "$target/stub-server.p12" -storepass changeit \
        -file "$target/stub-server.crt"
    keytool -importcert -noprompt -alias stub-server -file "$target/stub-server.crt" -storetype PKCS12 \
        -keystore "$target/stub-truststore.p12" -storepass changeit
fi
printf "%s ms.company-cn.example cs.company-cn.example\n127.0.0.1 localhost\n" "$address" > "$target/hosts"
