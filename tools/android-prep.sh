#!/usr/bin/env bash
# Android build steps Maven has no plugin for. Run by exec-maven-plugin in generate-sources, after
# maven-dependency-plugin copy-dependencies put every AAR in target/aar/<scope>/ (useSubDirectoryPerScope).
#  0. explode each AAR (minus jni/) into target/aar/exploded/{main,test}/<file name>/
#  1. classes.jar (+ libs/*.jar) of each AAR -> target/classes (compile/runtime/provided) or target/test-classes (test)
#  2. aapt: app res + every AAR's res -> R.java for the app and every AAR package, and resources.ap_
#  3. com/android/tools/test_config.properties for Robolectric (binary resources mode)
# Needs: Debian packages aapt, android-framework-res, unzip.
set -euo pipefail
BASE=${1:?project basedir}; T=${2:-$BASE/target}
# packages besides the manifest's that import R from the app's own resources (colon-separated)
APP_EXTRA=${3:-}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_RES=$BASE/src/main/res
APP_ASSETS=$BASE/src/main/assets
GEN=$T/generated-sources/r
OUT=$T/aapt
CFG=$T/generated-test-resources/robolectric/com/android/tools
EXPL=$T/aar/exploded

command -v "$AAPT" >/dev/null || { echo "android-prep: '$AAPT' not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-prep: $FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

manifest_pkg() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
APP_PKG=$(manifest_pkg "$MANIFEST")

# unzip; exit code 11 only means an -x pattern matched nothing
unz() { local rc=0; unzip -qo "$@" >/dev/null 2>&1 || rc=$?; [ $rc -eq 0 ] || [ $rc -eq 11 ] || { echo "unzip $* failed: $rc" >&2; exit 1; }; }

shopt -s nullglob
# ---- 0. explode ----------------------------------------------------------------------------------
for scope in compile runtime provided system test; do
  group=main; [ "$scope" = test ] && group=test
  for aar in "$T"/aar/$scope/*.aar; do
    dest=$EXPL/$group/$(basename "$aar" .aar)
    if [ ! -d "$dest" ] || [ "$aar" -nt "$dest" ]; then
      rm -rf "$dest"; mkdir -p "$dest"
      unz "$aar" -d "$dest" -x 'jni/*'
      # aapt (v1) rejects aapt2's short form <id name="x"/>: rewrite to <item type="id" name="x"/>
      if [ -d "$dest/res" ]; then
        find "$dest/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      fi
    fi
  done
done
main_dirs=( "$EXPL"/main/*/ )
test_dirs=( "$EXPL"/test/*/ )

# ---- 1. classes --------------------------------------------------------------------------------
stamp=$EXPL/.classes.stamp
if [ ! -f "$stamp" ] || [ -n "$(find "$EXPL" -mindepth 2 -maxdepth 2 -newer "$stamp" -print -quit)" ]; then
  mkdir -p "$T/classes" "$T/test-classes"
  for d in "${main_dirs[@]}"; do
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] && unz "$j" -d "$T/classes" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA'
    done
  done
  for d in "${test_dirs[@]}"; do
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] && unz "$j" -d "$T/test-classes" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA'
    done
  done
  touch "$stamp"
fi

# ---- 2. resources ------------------------------------------------------------------------------
res_args=( -S "$APP_RES" )
pkgs=()
for d in "${main_dirs[@]}" "${test_dirs[@]}"; do
  [ -f "$d"AndroidManifest.xml ] || continue
  p=$(manifest_pkg "$d"AndroidManifest.xml)
  # a library needs an R class if it has resources or an R.txt with symbols
  if [ -d "$d"res ] && [ -n "$(ls -A "$d"res)" ]; then res_args+=( -S "${d}res" ); fi
  if [ -s "$d"R.txt ] || [ -d "$d"res ]; then
    [ "$p" != "$APP_PKG" ] && [[ " ${pkgs[*]-} " != *" $p "* ]] && pkgs+=( "$p" )
  fi
done
extra=$(IFS=:; echo "${pkgs[*]-}")
[ -n "$APP_EXTRA" ] && extra=$APP_EXTRA${extra:+:$extra}
# assets: the app's, then each AAR's (aapt takes several -A; a name in two of them is an error)
asset_args=(); [ -d "$APP_ASSETS" ] && asset_args=( -A "$APP_ASSETS" )
for d in "${main_dirs[@]}"; do
  if [ -d "$d"assets ] && [ -n "$(ls -A "$d"assets)" ]; then asset_args+=( -A "${d}assets" ); fi
done

# skip aapt when nothing it reads changed (keeps R.java timestamps, so javac/kotlinc stay incremental)
stale=1
if [ -f "$OUT/resources.ap_" ] && [ -d "$GEN" ] && [ -f "$OUT/inputs.txt" ] &&
   [ "$(cat "$OUT/inputs.txt")" = "${res_args[*]} ${asset_args[*]-} $extra" ] &&
   [ -z "$(find "$MANIFEST" "$APP_RES" ${APP_ASSETS:+"$APP_ASSETS"} "$EXPL" -newer "$OUT/resources.ap_" -print -quit 2>/dev/null)" ]; then
  stale=0
fi
if [ $stale = 1 ]; then
  rm -rf "$GEN" "$OUT"; mkdir -p "$GEN" "$OUT"
  "$AAPT" package -f -m --auto-add-overlay --no-crunch \
    -M "$MANIFEST" "${res_args[@]}" "${asset_args[@]}" \
    -I "$FRAMEWORK_RES" \
    ${extra:+--extra-packages "$extra"} \
    -J "$GEN" --output-text-symbols "$OUT" \
    -F "$OUT/resources.ap_"
  echo "${res_args[*]} ${asset_args[*]-} $extra" > "$OUT/inputs.txt"
fi

# ---- 2b. BuildConfig classes Gradle would generate: the app's, and those the community packages read ---
# buildconfig PACKAGE [extra field lines]
buildconfig() {
  local bc=$GEN/${1//.//}/BuildConfig.java
  [ -f "$bc" ] && return 0
  mkdir -p "$(dirname "$bc")"
  printf 'package %s;\n\npublic final class BuildConfig {\n  public static final boolean DEBUG = false;\n  public static final String BUILD_TYPE = "release";\n%s}\n' "$1" "${2:-}" > "$bc"
}
vname=$(sed -n 's/.*android:versionName="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
vcode=$(sed -n 's/.*android:versionCode="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
buildconfig "$APP_PKG" "  public static final String APPLICATION_ID = \"$APP_PKG\";
  public static final int VERSION_CODE = ${vcode:-1};
  public static final String VERSION_NAME = \"${vname:-1.0}\";
"
# @react-native-community/async-storage defaults: 6 MB database, no dedicated executor
buildconfig com.reactnativecommunity.asyncstorage "  public static final Long AsyncStorage_db_size = 6L;
  public static final boolean AsyncStorage_useDedicatedExecutor = false;
"
buildconfig com.learnium.RNDeviceInfo

# ---- 4. JNI stand-ins (stubs/native/<lib>.c -> target/native/lib<lib>.so, built for this machine's JVM) ---
if [ -d "$BASE/stubs/native" ]; then
  mkdir -p "$T/native"
  JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
  for c in "$BASE"/stubs/native/*.c; do
    so=$T/native/lib$(basename "$c" .c).so
    if [ ! -f "$so" ] || [ "$c" -nt "$so" ]; then
      gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$so" "$c" -lm
    fi
  done
fi

# ---- 3. Robolectric build-system integration -----------------------------------------------------
mkdir -p "$CFG"
{
  echo "android_merged_manifest=$MANIFEST"
  echo "android_resource_apk=$OUT/resources.ap_"
  [ -d "$APP_ASSETS" ] && echo "android_merged_assets=$APP_ASSETS"
  echo "android_custom_package=$APP_PKG"
} > "$CFG/test_config.properties"
echo "android-prep: ${#main_dirs[@]} main + ${#test_dirs[@]} test AARs, R for $APP_PKG + ${#pkgs[@]} packages, $OUT/resources.ap_ ($([ $stale = 1 ] && echo linked || echo up to date))"
