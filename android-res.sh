#!/bin/bash
# Does for Maven what the Android Gradle plugin does before compiling: unpacks the aars that
# Maven copied to target/aar, puts their classes into target/classes (on the compile and test
# classpath), merges their manifests into the app's (target/AndroidManifest.xml) and links the
# app's and their resources with Debian's aapt: R classes for the app and each library that has
# resources, and target/resources.apk, which Robolectric loads. $1: the manifest merger's classpath.
set -e
cd target
res=() manifests=() packages=()
for aar in aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d classes
  done
  manifests+=("$dir/AndroidManifest.xml")
  if [ -d "$dir/res" ]; then
    # aapt1 reads neither the short <id name=".."/> form nor a format on an android: attr.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
    res+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
  fi
done
java -cp "$1" com.android.manifmerger.Merger --main ../src/main/AndroidManifest.xml \
  --libs "$(IFS=:; echo "${manifests[*]}")" --property PACKAGE=com.elderel.app --out AndroidManifest.xml
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
  -J generated-sources/r --extra-packages "$(IFS=:; echo "${packages[*]}")" -F resources.apk
