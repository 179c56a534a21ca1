#!/usr/bin/env bash
# Android build steps that Maven has no plugin for; run by exec-maven-plugin from the project root.
#   android.sh unpack          unzips the AARs that build-classpath listed; their jars go onto the
#                              class path (runtime AARs into target/classes, test-only ones into
#                              target/test-classes)
#   android.sh aapt FRAMEWORK  makes R.java and target/resources.ap_ from src/main/res, the assets
#                              and the unpacked AARs' resources
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
aars=$target/aars

unpack_list() { # list-file into-dir kind
    local list=$1 into=$2 kind=$3 i=0 aar dir
    mkdir -p "$into"
    { tr ":" "\n" < "$list"; echo; } | while read -r aar; do
        [ -n "$aar" ] || continue
        i=$((i + 1))
        if [ "$kind" = test ] && tr ':' '\n' < "$target/aars-runtime.txt" | grep -qxF "$aar"; then
            continue
        fi
        dir=$aars/$kind-$(printf '%02d' "$i")-$(basename "$aar" .aar)
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -qo "$aar" -d "$dir"
        fi
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            # 11: the jar has no META-INF to leave out
            [ ! -f "$jar" ] || unzip -qo "$jar" -d "$into" -x 'META-INF/*' || [ $? -eq 11 ]
        done
        echo "$dir" >> "$aars/$kind-dirs.txt"
    done
}

case "${1:-}" in
unpack)
    mkdir -p "$aars"
    rm -f "$aars"/*-dirs.txt
    unpack_list "$target/aars-runtime.txt" "$target/classes" runtime
    unpack_list "$target/aars-test.txt" "$target/test-classes" test
    ;;
aapt)
    framework=$2
    args=(-S src/main/res)
    packages=()
    while read -r dir; do
        [ -d "$dir/res" ] && args+=(-S "$dir/res")
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done < "$aars/runtime-dirs.txt"
    [ -d src/main/assets ] && args+=(-A src/main/assets)
    extra=$(IFS=:; echo "${packages[*]}")
    mkdir -p "$target/generated-sources/r"
    aapt package -f -m --auto-add-overlay --no-version-vectors \
        -M src/main/AndroidManifest.xml -I "$framework" "${args[@]}" \
        -J "$target/generated-sources/r" ${extra:+--extra-packages "$extra"} \
        -F "$target/resources.ap_"
    ;;
*)
    echo "usage: $0 unpack | aapt FRAMEWORK_APK" >&2
    exit 2
    ;;
esac
