#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to $1/aars, puts their classes on the class
# paths, rewrites android.support libraries to androidx (jetifier, class path in $2) and makes R
# and resources.ap_ with Debian's aapt.
set -euo pipefail
target=$1
jetifier_classpath=$2
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$target/aar"
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=()
packages=()
for scope in main test; do
    classes="$target/classes"
    [ "$scope" = test ] && classes="$target/test-classes"
    for aar in "$target/aars/$scope"/*; do
        name=$(basename "$aar")
        # main AARs are in the test folder too
        [ "$scope" = test ] && [ -f "$target/aars/main/$name" ] && continue
        dir="$target/aar/$name"
        mkdir -p "$dir"
        case "$aar" in
            *.aar) (cd "$dir" && jar xf "$aar") ;;
            *.jar) cp "$aar" "$dir/classes.jar" ;;
        esac
        refs=$( [ -f "$dir/classes.jar" ] && unzip -p "$dir/classes.jar" | grep -aoE 'android/support/|androidx/' | sort -u || true)
        if [ "$refs" = android/support/ ]; then
            java -cp "$jetifier_classpath" build/Jetify.java "$dir/classes.jar" "$dir/classes-androidx.jar"
            mv "$dir/classes-androidx.jar" "$dir/classes.jar"
        fi
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && (cd "$classes" && jar xf "$jar")
        done
        if [ "$scope" = main ] && [ -d "$dir/res" ]; then
            # aapt 1 knows <item type="id" name="x"/> only
            find "$dir/res" -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
            res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done
# Kotlin 1.7 can't read the module file of androidx.test:monitor, and the tests need none of its Kotlin
rm -f "$target/test-classes"/META-INF/*.kotlin_module

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra" \
    | grep -v 'Invalid ID 0x00000000' || true
[ -f "$target/resources.ap_" ]
