#!/usr/bin/env bash
# Puts the AARs' classes on the class path and has aapt make R and the resource apk
# (see the README: Maven puts no AAR on a class path). Args: aar dir, classes dir, framework-res.apk.
set -e
aar=$1; classes=$2; framework=$3
mkdir -p "$classes" target/generated-sources/r
res=(); pkgs=()
for f in "$aar"/*.aar; do
  d=${f%.aar}; n=$(basename "$d")
  unzip -qo "$f" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$classes" -x 'META-INF/*'; fi
  case $n in androidx.*) ;; *) if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi ;; esac
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$framework" -J target/generated-sources/r -F target/resources.ap_ --extra-packages "$extra"
