#!/bin/sh
# ./run.sh test  builds the app and runs its tests;
# ./run.sh app   starts the app: LoadingActivity in Robolectric, the host, which names the screen
#                it reaches and saves it as target/screen.png.
# Both first start the API server replacement from stubs/server on the api_url port (8765).
set -e
cd "$(dirname "$0")"
mkdir -p target
: > target/server.log
java stubs/server/ApiServer.java 8765 > target/server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
until grep -q . target/server.log; do
  kill -0 $server || { cat target/server.log; exit 1; }
  sleep 0.2
done
command=$1
[ $# -gt 0 ] && shift
case "$command" in
  app) mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false "$@" ;;
  *) mvn -B test "$@" ;;
esac
