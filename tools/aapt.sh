#!/usr/bin/env bash
# Resource step of the Maven build (run at generate-sources): unpacks the AAR libraries, puts their
# classes on the classpath, compiles all resources with aapt into target/resources.ap_, writes the
# R classes of the app and of every library, and the Robolectric test config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f $FRAMEWORK ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res >/dev/null
fi
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res_args=()
pkgs=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes
    done
    if [ -d "$dir/res" ]; then
      # aapt v1 does not know some aapt2-only syntax used by the libraries
      rm -rf "$dir"/res/*-v3[0-9]*
      [ -d "$dir/res/navigation" ] && mv "$dir/res/navigation" "$dir/res/xml-nav" && mkdir -p "$dir/res/xml" && mv "$dir/res/xml-nav/"* "$dir/res/xml/" && rmdir "$dir/res/xml-nav"
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name=("[^"]*")[^>]*/>#<item type="id" name=\1/>#g' \
        -e 's#<id name=("[^"]*")[^>]*>[^<]*</id>#<item type="id" name=\1/>#g' \
        -e 's#(<attr name="android:[^"]*")[^>/]*format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
        -e 's#<dimen name=("[^"]*")>([0-9.]+%)</dimen>#<item name=\1 type="fraction">\2</item>#g' {} +
      find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
      for f in $(grep -rhoE '<item name="[^"]*" type="fraction">' "$dir/res" | cut -d'"' -f2); do
        grep -rlE "@dimen/$f\b" "$dir/res" | xargs -r sed -i -E "s#@dimen/$f\b#@fraction/$f#g"
      done
    fi
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  pkg=$(unzip -p "$aar" AndroidManifest.xml | grep -o 'package="[^"]*"' | head -1 | cut -d'"' -f2)
  [ -f "$dir/R.txt" ] && [ -s "$dir/R.txt" ] && pkgs+=("$pkg:$dir/R.txt")
done
APP_RES=$T/app-res
rm -rf $APP_RES; mkdir -p $APP_RES
cp -r src/main/res/. $APP_RES/
find $APP_RES -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S $APP_RES "${res_args[@]}" \
  -A src/main/assets -I $FRAMEWORK -F $T/resources.ap_ -J $T/generated-sources/r \
  --output-text-symbols $T
python3 tools/rgen.py $T/R.txt $T/generated-sources/r "${pkgs[@]}"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.ywdazhi.android
PROPS
