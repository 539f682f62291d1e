#!/usr/bin/env bash
# Starts the app as Android would, under Robolectric, against the stand-in backend (stubs/backend).
set -euo pipefail
cd "$(dirname "$0")/.."
# The app pings with the phone's /system/bin/ping: link it to Debian's (iputils-ping).
[ -e /system/bin/ping ] || { mkdir -p /system/bin && ln -s "$(command -v ping)" /system/bin/ping; }
mvn -q -B test-compile exec:exec@start
