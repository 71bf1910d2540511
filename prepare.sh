#!/usr/bin/env bash
# 构建准备：取回 AAR 并解包（classes.jar 作 system 依赖），再由 aapt 生成 R 和 target/resources.ap_
set -e
cd "$(dirname "$0")"
mkdir -p target/aar target/generated-sources/r
AARS="androidx.recyclerview:recyclerview:1.1.0 androidx.core:core:1.1.0 androidx.customview:customview:1.0.0
androidx.appcompat:appcompat:1.0.0 com.airbnb.android:lottie:3.4.0 androidx.vectordrawable:vectordrawable:1.0.0
androidx.vectordrawable:vectordrawable-animated:1.0.0 androidx.test:monitor:1.8.0"
for a in $AARS; do
    name=$(echo "$a" | cut -d: -f2)
    if [ ! -f "target/aar/$name/classes.jar" ]; then
        mvn -q dependency:copy -Dartifact="$a:aar" -DoutputDirectory=target/aar -Dmdep.stripVersion=true
        unzip -qo "target/aar/$name.aar" -d "target/aar/$name"
    fi
done
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res -S target/aar/appcompat/res \
    -S target/aar/core/res -S target/aar/recyclerview/res -S target/aar/lottie/res --auto-add-overlay \
    --extra-packages androidx.appcompat:androidx.core:androidx.recyclerview:com.airbnb.lottie \
    -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_
