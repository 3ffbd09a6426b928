#!/usr/bin/env bash
# Installs what the build needs where it is missing (Debian's aapt and framework resources), then
# starts PostgreSQL and parse-server on 127.0.0.1 for the tests and the example.
set -e
cd "$(dirname "$0")"
if ! command -v aapt > /dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res > /dev/null
fi
stubs/parse-server/start.sh
