#!/usr/bin/env bash
# Stand-in TLS material for stubs/server (StubServer), which replaces www.mp3quran.net, api.quranpedia.net,
# hadeethenc.com, updates.example, news-host.example and sync.example. Makes, if missing, in target/stub/:
# server.p12 (self-signed key pair whose SAN names the six hosts), server.pem (its certificate, for curl
# --cacert) and truststore.p12 (that certificate, for -Djavax.net.ssl.trustStore). Password: changeit.
set -euo pipefail
cd "$(dirname "$0")/../.."
KEYTOOL="${JAVA_HOME:+$JAVA_HOME/bin/}keytool"
DIR=target/stub
PASS=changeit
mkdir -p "$DIR"
if [ -f "$DIR/server.p12" ] && [ -f "$DIR/truststore.p12" ] && [ -f "$DIR/server.pem" ]; then exit 0; fi
rm -f "$DIR/server.p12" "$DIR/truststore.p12" "$DIR/server.pem"
SAN="dns:www.mp3quran.net,dns:api.quranpedia.net,dns:hadeethenc.com,dns:updates.example,dns:news-host.example,dns:sync.example,dns:localhost,ip:127.0.0.1"
"$KEYTOOL" -genkeypair -noprompt -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=www.mp3quran.net, OU=stubs/server, O=Alrerex stand-in" -ext "SAN=$SAN" \
    -storetype PKCS12 -keystore "$DIR/server.p12" -storepass "$PASS" -keypass "$PASS"
"$KEYTOOL" -exportcert -rfc -alias stub -keystore "$DIR/server.p12" -storepass "$PASS" -file "$DIR/server.pem"
"$KEYTOOL" -importcert -noprompt -alias stub -file "$DIR/server.pem" \
    -storetype PKCS12 -keystore "$DIR/truststore.p12" -storepass "$PASS"
