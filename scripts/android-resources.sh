#!/usr/bin/env bash
# Run by Maven in generate-sources: fetches Cordova 9.1.0's framework sources from npm, unpacks the
# AARs that Maven copied (their classes onto the class path) and links the resources with aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
if [ ! -d $t/cordova/package/framework/src ]; then
  mkdir -p $t/cordova
  (cd $t/cordova && npm pack --silent cordova-android@9.1.0 >/dev/null && tar xzf cordova-android-9.1.0.tgz)
fi
res=()
packages=com.callavel.filebrowser
for scope in main test; do
  out=$t/classes
  [ $scope = test ] && out=$t/test-classes
  mkdir -p $out $t/tmp
  for aar in $t/aars/$scope/*.aar; do
    name=$(basename "$aar" .aar)
    [ $scope = test ] && [ -f $t/aars/main/$name.aar ] && continue
    dir=$t/aar/$name
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d $out
    done
    if [ $scope = main ]; then
      [ -d "$dir/res" ] && res+=(-S "$dir/res")
      packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    fi
  done
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$packages"
