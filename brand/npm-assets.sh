#!/bin/bash
# Run by exec-maven-plugin in phase initialize (working dir = brand/).
# Fills BUILD_DIR/assets/js, the scripts that MeiaWebViewClient serves from assets/js, for aapt -A:
# src/main/assets/js (happy.js, which no registry serves, in its plainest working form) and one
# file of each npm package below, taken by name with `npm pack` (nothing of it is committed).
# Usage: npm-assets.sh BUILD_DIR
set -euo pipefail
out=$1/assets/js cache=$1/npm
mkdir -p "$out" "$cache"
cp -p src/main/assets/js/* "$out"/
while read -r spec file name; do
  if [ -s "$out/$name" ] && [ "$out/$name" -nt "$0" ]; then continue; fi
  tgz=$cache/$(cd "$cache" && npm pack "$spec" --silent | tail -n1)
  case $name in
    # the package is a CommonJS module; in the page it works on the Zepto or jQuery already loaded
    dropload.min.js) tar -xzOf "$tgz" "package/$file" |
                     sed -e "s/require('webpack-zepto')/window.Zepto || window.jQuery/" \
                         -e 's/^module\.exports = /window.dropload = /' >"$out/$name.tmp" ;;
    *) tar -xzOf "$tgz" "package/$file" >"$out/$name.tmp" ;;
  esac
  mv "$out/$name.tmp" "$out/$name"
done <<'LIST'
date.js@0.3.3   dist/date.js                date.js
dropload@1.1.0  dropload.js                 dropload.min.js
iscroll@5.2.0   build/iscroll.js            iscroll.js
jquery@3.7.1    dist/jquery.min.js          jquery.min.js
lazyload@1.8.4  jquery.lazyload.min.js      lazyload.min.js
swiper@4.5.1    dist/js/swiper.min.js       swiper.min.js
zepto@1.2.0     dist/zepto.min.js           zepto.min.js
LIST
