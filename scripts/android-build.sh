#!/usr/bin/env bash
# Build step run by Maven (pom.xml, generate-sources) after the AARs are copied to target/aar/{main,test}:
# puts each AAR's classes on the class paths, packs src/main/res with the AARs' resources into the
# resource apk that Robolectric reads (Debian's aapt; the libraries' R classes are generated, the app's
# R.java is the one in src/main/java), and builds the meteosecrets stand-in (stubs/) with gcc.
# Argument: the JDK's home, for the JNI headers.
set -euo pipefail
cd "$(dirname "$0")/.."
java_home=$1
target=target
rm -rf "$target/aar/x" "$target/generated-sources/aapt"
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/aapt" "$target/native"

res_args=()
packages=()
for scope in main test; do
  out=$target/classes
  [ "$scope" = test ] && out=$target/test-classes
  for aar in "$target/aar/$scope"/*.aar; do
    name=$(basename "$aar" .aar)
    [ "$scope" = test ] && [ -e "$target/aar/main/$name.aar" ] && continue
    dir=$target/aar/x/$name
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # aapt 1 knows no resource qualifiers past API 29, no <id name/> shorthand and no lStar.
      for d in "$dir"/res/*-v[0-9]*; do
        v=${d##*-v}
        if [[ $v =~ ^[0-9]+$ ]] && ((v > 29)); then rm -rf "$d"; fi
      done
      find "$dir/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' -e '/android:lStar/d' {} +
      res_args+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f --auto-add-overlay --no-version-vectors -m \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -F "$target/meteo.ap_" -J "$target/generated-sources/aapt" -S src/main/res "${res_args[@]}" \
  --extra-packages "$extra"
rm -f "$target/generated-sources/aapt/com/ixsadex/app/R.java"

gcc -shared -fPIC -I"$java_home/include" -I"$java_home/include/linux" \
  -o "$target/native/libmeteosecrets.so" stubs/meteosecrets.c
