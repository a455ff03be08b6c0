#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (target/aars: main, target/aars-test: main and test), puts their classes on
# the class path, and links src/main/res with the AARs' resources through Debian's aapt: R.java for the app and for
# every package whose code reads an R, and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
# Packages the project's code reads an R from, besides the manifest package (never com.bridavia.ebtframework:
# its R.java is the project's own, pinned by res/values/public.xml).
CODE_PACKAGES="app app.res res fonts lib app.badge com.jalvalor.android.activity com.jalvalor.android.api
com.jalvalor.android.booking com.jalvalor.android.data com.jalvalor.android.fragment com.jalvalor.android.service
com.jalvalor.android.view"

rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
packages=""
res_dirs=()
for aar in $T/aars-test/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$T/aars/$name.aar" ]; then out=$T/classes; else out=$T/test-classes; fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    # unzip exits 11 when a jar has no META-INF to leave out
    [ ! -f "$jar" ] || unzip -q -o "$jar" -d "$out" -x 'META-INF/*' || [ $? -eq 11 ]
    # but keep the Kotlin module files, without which kotlinc cannot see the AARs' top-level functions
    [ ! -f "$jar" ] || unzip -q -o "$jar" 'META-INF/*.kotlin_module' -d "$out" || [ $? -eq 11 ]
  done
  [ -f "$T/aars/$name.aar" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    rm -rf "$dir"/res/*-v3?
    # aapt v1 reads an older resource format: rewrite the newer forms in the unpacked copies.
    find "$dir/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]*)"( /|/)>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:([^"]*)"#<attr name="android:\1"#g' \
      -e 's#<macro name="([^"]*)">([^<]*)</macro>#<item type="macro" name="\1">\2</item>#g' \
      -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen">\2</item>#g' \
      -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g'
    find "$dir/res" -path '*/layout*' -name '*.xml' -print0 | xargs -0 -r sed -i -e 's#="@id/#="@+id/#g'
    res_dirs+=(-S "$dir/res")
  fi
  [ -n "$pkg" ] && packages="$packages:$pkg"
done
for p in $CODE_PACKAGES; do packages="$packages:$p"; done
# The app's assets and the AARs' (threetenabp's time-zone data, ...) go in as one folder: aapt takes one -A.
rm -rf $T/assets; mkdir -p $T/assets
for a in $T/aar/*/assets src/main/assets; do [ -d "$a" ] && cp -r "$a"/. $T/assets/; done
assets=(-A $T/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "${packages#:}" \
  -S src/main/res "${res_dirs[@]}" "${assets[@]}"
