#!/bin/bash
# Unpacks each AAR into a folder of its own, then makes R and the resource package with Debian's aapt.
# Usage: aapt.sh <aars folder> <framework-res.apk> <R sources folder> <resource package>
set -e
aars=$1; res=''; pkgs=''
for f in "$aars"/*.aar; do
    mkdir -p "${f%.aar}" && (cd "${f%.aar}" && jar xf "$f")
done
for d in "$aars"/*/; do
    if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
mkdir -p "$3"
aapt package -f -m --auto-add-overlay --extra-packages "${pkgs#:}" -M src/main/AndroidManifest.xml \
    -S src/main/res $res -A src/main/assets -I "$2" -J "$3" -F "$4"
