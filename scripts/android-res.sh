#!/usr/bin/env bash
# Called by the pom's antrun executions. "main": unpacks the AARs that Maven resolved, puts their
# classes in target/classes, and runs aapt over the app's and their resources (R classes and the
# resource table that Robolectric reads). "test": puts the test-scoped AARs' classes in target/test-classes.
set -euo pipefail
mode=$1 out=$2
if [ "$mode" = test ]; then files=$out/aar-test-files classes=$out/test-classes; else files=$out/aar-files classes=$out/classes; fi
mkdir -p "$classes"
res=() pkgs=()
for aar in "$files"/*.aar; do
  [ -f "$aar" ] || continue
  dir=$out/aar/$(basename "$aar" .aar)
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$classes"
  done
  [ "$mode" = main ] || continue
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  if [ -d "$dir/res" ]; then
    # aapt v1 reads neither <id name=".."/> nor attributes newer than its framework.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' {} +
    res+=(-S "$dir/res")
  fi
done
[ "$mode" = main ] || exit 0
mkdir -p "$out/generated-sources/r"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$3" -S src/main/res "${res[@]}" \
  -J "$out/generated-sources/r" -F "$out/app.ap_" --extra-packages "$extra"
