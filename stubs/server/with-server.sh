#!/usr/bin/env bash
# Runs a command with the stub server (run.sh) up on 127.0.0.1:443, then stops the server.
# A server already listening there is used as it is.
cd "$(dirname "$0")/../.." || exit 1
up() { (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; }
pid=
if ! up; then
    mkdir -p target
    sh stubs/server/run.sh > target/stub-server.log 2>&1 &
    pid=$!
    for _ in $(seq 1 120); do up && break; sleep 0.5; done
    up || { cat target/stub-server.log; exit 1; }
fi
"$@"
status=$?
[ -n "$pid" ] && kill "$pid" 2>/dev/null && wait "$pid"
exit $status
