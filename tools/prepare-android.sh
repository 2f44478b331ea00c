#!/usr/bin/env bash
# Build step (generate-sources): unzips the AARs that maven-dependency-plugin copied into target/aar, puts each
# one's classes.jar (and libs/*.jar) on the class path by unzipping it into target/classes (AndroidX test AARs into
# target/test-classes), then links the app's res with every AAR's res through Debian's aapt. aapt writes R.java for
# the app package, the extra packages the code imports and each AAR package with res, and the packaged resources
# that Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/aar-x" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/android"

res_args=(-S "$base/src/main/res")
packages=(com.welvetra.wispiapp.style com.zalnomex.core com.elvavo.maaiiconnect)
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar-x/$name"
  into="$target/classes"
  case "$name" in androidx.test*|androidx.tracing*|androidx.concurrent*) into="$target/test-classes" ;; esac
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -q -o "$jar" -d "$into" -x 'META-INF/*' || [ $? -eq 11 ]
    done
    touch "$dir/.done"
  fi
  case "$into" in */test-classes) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
rm -rf "$target/generated-sources/r"/*
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
  $( [ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets" ) \
  -I "$framework" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/android/resources.ap_"

# The R classes go straight to target/classes: the hand-kept R pieces of the same names stay out of the build by
# exclude patterns, which would match generated sources of the same path as well.
find "$target/generated-sources/r" -name R.java > "$target/android/r-sources.txt"
javac --release 17 -nowarn -d "$target/classes" @"$target/android/r-sources.txt"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/android/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.welvetra.wispiapp
PROPS
