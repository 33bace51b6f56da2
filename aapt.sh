#!/bin/bash
# Run by exec-maven-plugin at generate-sources, after maven-dependency-plugin has copied every
# AAR dependency (compile and test scope) to target/aar/*.aar. It
#  1. unpacks each AAR to target/aar/<name>/, and its classes.jar + libs/*.jar into target/classes,
#     so javac and the tests see the library classes (Maven itself puts no AAR on a class path);
#  2. runs Debian's aapt over src/main/res + the AARs' res/ and writes
#     target/generated-sources/r/**/R.java (the app's package and each library package whose R
#     the library classes use) and target/resources.ap_ (the binary resources Robolectric loads,
#     see src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")/target"
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p generated-sources/r classes/.aar
res=() pkgs=(unnamed com.iflytek.lab)  # the app's own extra R packages, beside the manifest's
for aar in aar/*.aar; do
  d=${aar%.aar} stamp=classes/.aar/$(basename "$d")
  if [ ! -f "$stamp" ] || [ "$aar" -nt "$stamp" ]; then
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "../$(basename "$aar")")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then (cd classes && jar xf "../$j"); fi
    done
    touch "$stamp"
  fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if grep -rqF --include='*.class' "${p//.//}/R\$" classes; then pkgs+=("$p"); fi
  fi
done
# Skip aapt when nothing changed, so javac does not recompile unchanged R.java files.
if [ -f resources.ap_ ] && [ -z "$(find ../src/main/res ../src/main/AndroidManifest.xml aar -newer resources.ap_ | head -1)" ]; then
  exit 0
fi
extra=()
if [ ${#pkgs[@]} -gt 0 ]; then extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")"); fi
rm -rf generated-sources/r/*
aapt package -f -m --auto-add-overlay \
  -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I "$fw" -J generated-sources/r -F resources.ap_ "${extra[@]}"
