#!/usr/bin/env bash
# Run by Maven in generate-sources with the target folder: puts the classes of the AARs that Maven
# copied on the class paths (test-only ones into test-classes), makes R and the resource apk with
# Debian's aapt, and tells Robolectric where the manifest and that apk are.
set -e
t=$1
res=()
for scope in main test; do
  out=$t/classes
  [ $scope = test ] && out=$t/test-classes
  mkdir -p "$out"
  for a in "$t"/aars/$scope/*.aar; do
    n=$(basename "$a" .aar)
    [ $scope = test ] && [ -e "$t/aars/main/$n.aar" ] && continue
    d=$t/aar/$n
    rm -rf "$d" && mkdir -p "$d"
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$j" ] && unzip -qo "$j" -d "$out"
    done
    [ $scope = main ] && [ -d "$d/res" ] && res+=(-S "$d/res")
  done
  rm -rf "$out/META-INF"
done
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A src/main/assets \
  -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout:com.intuit.sdp
cat > "$t/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=galvario.whatthefish
END
