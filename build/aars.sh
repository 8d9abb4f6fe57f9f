#!/usr/bin/env bash
# Run by Maven (pom.xml) before compiling. Maven puts no AAR on a class path, so each AAR that it
# copied to target/aars is unzipped here: its classes.jar and libs/*.jar go into target/classes
# (test-scope AARs into target/test-classes). Then Debian's aapt packages the app's res with every
# AAR's res into target/app.ap_, which Robolectric loads, and writes each library's R class.
set -euo pipefail
framework=$1
t=target
rm -rf $t/aar-res $t/generated-sources/aapt
mkdir -p $t/aar-res $t/generated-sources/aapt
args=() packages=()
for scope in main test; do
  out=$t/classes; [ $scope = test ] && out=$t/test-classes
  mkdir -p $out
  for aar in $t/aars/$scope/*.aar; do
    [ $scope = test ] && [ -f $t/aars/main/"$(basename "$aar")" ] && continue
    d=$t/aar-res/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d $out -x 'META-INF/*'
    done
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    if [ -d "$d/res" ]; then
      # Debian's aapt 1 reads no <id name="x"/> and knows no android:lStar (API 31).
      find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e 's/<\/id>/<\/item>/g' \
        -e 's/android:lStar="[^"]*"//g' -e '/<attr name="android:lStar"/d' -e '/<item name="android:lStar"/d' {} +
      args+=(-S "$d/res")
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" -I "$framework" \
  -J $t/generated-sources/aapt --extra-packages "$(IFS=:; echo "${packages[*]}")" -F $t/app.ap_
# The project keeps its own hand-written R.java.
rm $t/generated-sources/aapt/com/fenretro/R.java
