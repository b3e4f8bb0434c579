#!/usr/bin/env bash
# Starts the app in its host: Azurite (blob storage), the backend stand-in, then Startup under Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
if [ ! -x /usr/bin/aapt ] || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update -qq && apt-get install -y -qq aapt android-framework-res
fi
[ -x stubs/server/node_modules/.bin/azurite-blob ] || npm ci --prefix stubs/server --no-audit --no-fund
mkdir -p target/azurite
stubs/server/node_modules/.bin/azurite-blob --blobHost 127.0.0.1 --blobPort 10000 --location target/azurite \
    --silent --skipApiVersionCheck --loose > target/azurite.log 2>&1 &
AZURITE=$!
trap 'kill $AZURITE 2>/dev/null || true' EXIT
for i in $(seq 1 60); do (exec 3<>/dev/tcp/127.0.0.1/10000) 2>/dev/null && break; sleep 1; done
mvn -B -q test -Dtest=host.StartApp -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false
