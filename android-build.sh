#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the support library AARs that
# maven-dependency-plugin copied to target/aar, puts their classes into target/classes, and makes
# R (target/generated-sources/r) and target/resources.apk with Debian's aapt.
set -euo pipefail
T=target
rm -rf "$T/aar-unpacked" "$T/generated-sources/r"
mkdir -p "$T/aar-unpacked" "$T/classes" "$T/generated-sources/r"
res=()
pkgs=(cc.solveza.GsmContrAll_Lib)
for aar in "$T"/aar/*.aar; do
  dir="$T/aar-unpacked/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"
  done
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
rm -rf "$T/classes/META-INF"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J "$T/generated-sources/r" -F "$T/resources.apk"
