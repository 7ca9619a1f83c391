#!/usr/bin/env bash
# Starts NoProxy in a stand-in host, from the built jar, with the web stand-in answering for
# proxycheck.io, api.mojang.com and api.spiget.org on 127.0.0.1:443 (needs root for the port).
#   stubs/run.sh bukkit    the Bukkit/Spigot server stand-in
#   stubs/run.sh bungee    the BungeeCord proxy stand-in (uses MariaDB on 127.0.0.1:3306, database test)
# The config is written as a user edits it: with their own key (NOPROXY_KEY, default below).
# NOPROXY_KEY=1111-2222-3333-4444 keeps the placeholder, so the key check can be seen.
# Then type lines such as: join Alice 198.51.100.7 op / cmd Alice noproxy / quit Alice / wait 2 / stop
set -euo pipefail
host=${1:-}
case "$host" in
  bukkit) main=me.noproxy.stubs.bukkit.StandInServer; config=config.yml ;;
  bungee) main=me.noproxy.stubs.bungee.StandInProxy; config=config_bungee.yml ;;
  *) echo "usage: stubs/run.sh bukkit|bungee" >&2; exit 2 ;;
esac
key=${NOPROXY_KEY:-a1b2c3-d4e5f6-g7h8i9-j0k1l2}
top=$(cd "$(dirname "$0")/.." && pwd)
cd "$top"

mvn -B -q -DskipTests install >&2
run=$top/target/run-$host
rm -rf "$run"
mkdir -p "$run/plugins/NoProxy"
cp plugin/target/NoProxy-*.jar "$run/plugins/NoProxy.jar"
mvn -B -q -pl "stubs/$host" dependency:build-classpath -Dmdep.outputFile="$run/classpath.txt" >&2
cp="$top/stubs/$host/target/classes:$top/stubs/taskchain/target/classes:$(cat "$run/classpath.txt")"

# The user's own config: the shipped defaults with their key (and the database for BungeeCord)
unzip -p "$run/plugins/NoProxy.jar" "$config" | sed "s/^API-KEY: .*/API-KEY: $key/" > "$run/plugins/NoProxy/$config"
if [ "$host" = bungee ]; then
  sed -i -e 's/^mysql-enabled: .*/mysql-enabled: true/' -e 's/^mysql-database: .*/mysql-database: test/' "$run/plugins/NoProxy/$config"
fi

java -cp stubs/web/target/classes me.noproxy.stubs.web.WebStandIn --quiet &
web=$!
trap 'kill $web 2>/dev/null' EXIT
for _ in $(seq 50); do
  [ -f stubs/web/target/web-stand-in-trust.p12 ] && (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break
  sleep 0.2
done

cd "$run"
java -Djdk.net.hosts.file="$top/stubs/web/hosts" \
  -Djavax.net.ssl.trustStore="$top/stubs/web/target/web-stand-in-trust.p12" -Djavax.net.ssl.trustStorePassword=noproxy \
  -cp "$cp" "$main" "$run"
