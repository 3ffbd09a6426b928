#!/usr/bin/env bash
# Starts what stands in for the game's servers: PostgreSQL and the real parse-server (with
# cloud.js, the stand-in cloud code) on 127.0.0.1:1337/parse, in the background. Installs
# PostgreSQL and the npm packages where they are missing. Does nothing when the server answers.
set -e
cd "$(dirname "$0")"
health() { curl -sf http://127.0.0.1:1337/parse/health > /dev/null; }
health && exit 0

bin=/usr/lib/postgresql/15/bin
if [ ! -x $bin/initdb ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql > /dev/null
fi
data=/tmp/parse-postgres
pg() { (cd /tmp && runuser -u postgres -- "$@"); }
# A data folder left on the machine names an old process id, which another process may hold now:
# unless PostgreSQL answers on its port, start it afresh.
if ! $bin/pg_isready -q -h 127.0.0.1 -p 54329; then
  rm -rf $data /tmp/.s.PGSQL.54329.lock
  pg $bin/initdb -D $data -A trust -U postgres > /dev/null
  pg $bin/pg_ctl start -w -D $data -l $data/log -o "-h 127.0.0.1 -p 54329 -k /tmp" > /dev/null
  pg $bin/createdb -h 127.0.0.1 -p 54329 -U postgres parse
fi

[ -d node_modules/parse-server ] || npm ci --no-audit --no-fund --silent
nohup ./node_modules/.bin/parse-server config.json > /tmp/parse-server.log 2>&1 &
for i in $(seq 60); do
  health && exit 0
  sleep 1
done
cat /tmp/parse-server.log
exit 1
