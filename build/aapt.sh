#!/usr/bin/env bash
# Called by the pom in generate-sources: unpacks the AARs (listed by the pom in resolution order),
# puts their classes where javac and surefire see them, mends what Debian's aapt1 rejects in their
# resources, then links the app's resources before the libraries' and writes R for the app and
# for every library package.
set -euo pipefail
target=$1 app_package=$2 framework=$3
mkdir -p "$target/aar" "$target/classes" "$target/test-aar-classes" "$target/generated-sources/aapt"

unpack() { # aar file, classes folder; prints the unpacked folder
  local dir="$target/aar/$(basename "$1" .aar)"
  if [ ! -d "$dir" ]; then
    unzip -qo "$1" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$2"; done
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
        -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' \
        -e 's/<attr format="[^"]*" \(name="android:[^"]*"\)/<attr \1/g' {} +
      find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    fi
  fi
  echo "$dir"
}

res_args=(-S src/main/res)
packages=()
IFS=':' read -r -a aars < "$target/aar-order.txt" || true
for aar in "${aars[@]}"; do
  dir=$(unpack "$aar" "$target/classes")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
done
IFS=':' read -r -a aars < "$target/test-aar-order.txt" || true
for aar in "${aars[@]}"; do unpack "$aar" "$target/test-aar-classes" > /dev/null; done

extra=$(printf '%s\n' "${packages[@]}" | grep -v "^$app_package\$" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I "$framework" -J "$target/generated-sources/aapt" --extra-packages "$extra" \
  -F "$target/app.ap_"
