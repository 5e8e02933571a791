#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources), not by hand:
#   android-res.sh <target-dir> <manifest> <res-dir> <assets-dir>
# Unpacks the AARs that maven-dependency-plugin copied to <target>/aar/{main,test} (classes into
# <target>/classes, test-only ones into <target>/test-classes), then runs Debian's aapt over the app's res and
# every library's res: R.java for the app and each library package with resources, and the resources apk that
# Robolectric reads (named in test_config.properties).
set -euo pipefail

target=$(cd "${1:?target dir}" && pwd)
manifest=$(realpath "${2:?manifest}")
app_res=$(realpath "${3:?res dir}")
app_assets=$(realpath "${4:?assets dir}")
framework=/usr/share/android-framework-res/framework-res.apk

for tool in aapt unzip; do
  command -v "$tool" >/dev/null || { echo "android-res.sh: '$tool' not found (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$framework" ] || { echo "android-res.sh: $framework missing (apt-get install android-framework-res)" >&2; exit 1; }

res_args=()
asset_args=()
packages=()

unpack() {  # unpack <aar> <classes-output-dir>
  local aar=$1 classes=$2 dir=${1%.aar}
  rm -rf "$dir" && mkdir -p "$dir" "$classes"
  unzip -qo "$aar" -d "$dir"
  local jar
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/MANIFEST.MF'
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
  if [ -d "$dir/assets" ] && [ -n "$(ls -A "$dir/assets")" ]; then
    asset_args+=(-A "$dir/assets")
  fi
  return 0
}

shopt -s nullglob
for aar in "$target"/aar/main/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/aar/test/*.aar; do
  [ -f "$target/aar/main/${aar##*/}" ] || unpack "$aar" "$target/test-classes"
done

app_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)
gen="$target/generated-sources/r"
apk="$target/$app_package.ap_"
rm -rf "$gen" && mkdir -p "$gen"

# The app's res comes first: with aapt1 the leftmost -S wins, the others are overlays.
cmd=(aapt package -f -m --auto-add-overlay
     -M "$manifest"
     -S "$app_res" "${res_args[@]}"
     -A "$app_assets" "${asset_args[@]}"
     -I "$framework"
     -J "$gen"
     -F "$apk")
if [ ${#packages[@]} -gt 0 ]; then
  cmd+=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
fi
"${cmd[@]}"

props="$target/test-classes/com/android/tools/test_config.properties"
mkdir -p "$(dirname "$props")"
cat > "$props" <<PROPS
android_merged_manifest=$manifest
android_merged_assets=$app_assets
android_resource_apk=$apk
android_custom_package=$app_package
PROPS
