#!/usr/bin/env bash
# Starts the example: builds it first when it is not built yet, then runs the RCP application.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
if [ ! -f "$here/target/example-launcher.jar" ]; then
	(cd "$here/.." && mvn -B -q install -DskipTests)
fi
exec java -jar "$here/target/example-launcher.jar" "$@"
