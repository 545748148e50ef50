#!/bin/bash
# Builds the openGL native stub: encrypts brushes.xml under the key from key.h into <outdir>/evs.h,
# then compiles <outdir>/libopenGL.so. Usage: bash stubs/native/build.sh <outdir> <java.home>
set -e
out=$1; jh=$2; dir=$(dirname "$0")
mkdir -p "$out"
hex=$(sed -n 's/^#define KEY_[A-Z0-9]* "\(.*\)"$/\1/p' "$dir/key.h" | tr -d '\n' | head -c 8 | od -An -tx1 | tr -d ' \n')
evs=$(openssl enc -des-ecb -K "$hex" -nosalt -provider legacy -provider default < "$dir/brushes.xml" | base64 -w0)
echo "#define EVS \"$evs\"" > "$out/evs.h"
gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" -I"$out" -o "$out/libopenGL.so" "$dir/openGL.c"
