#!/bin/bash
# Installs what the resource step needs from Debian: aapt v1 and the framework resources it compiles against.
set -e
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y aapt android-framework-res
fi
