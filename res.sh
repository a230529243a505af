# Unpacks the AARs; aapt makes R classes and target/res.ap_ from all res/.
set -e
F=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $F ] || { apt-get update && apt-get install -y aapt android-framework-res; }
cd target
S= P=
for a in dependency/*.aar; do
  d=${a%.aar}; unzip -qo $a -d $d; unzip -qo $d/classes.jar -d classes
  [ ! -d $d/res ] || S="$S -S $d/res" P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
sed -i 's/<id /<item type="id" /' $(find dependency -path '*/values*/*.xml')
mkdir -p r
aapt p -fm -M ../src/main/AndroidManifest.xml -I $F -S ../src/main/res -A ../src/main/assets $S --auto-add-overlay --extra-packages ${P#:} -J r -F res.ap_
javac -nowarn -d classes $(find r -name R.java)
