#!/usr/bin/env bash
# Builds one JNI library per engine name that the code loads, into stubs/target/native.
set -eu
here=$(cd "$(dirname "$0")" && pwd)
out=${1:-$here/../target/native}
mkdir -p "$out"
java_home=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
for engine in gem:GEM magicearthnative:MagicEarthNative; do
  gcc -shared -fPIC -O1 -Wall -Wno-unused-parameter -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$out/lib${engine#*:}.so" "$here/engine.c" "$here/script.c" "$here/${engine%%:*}.c" -lffi
done
