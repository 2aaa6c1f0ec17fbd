#!/bin/sh
# Builds the robot, runs one Robocode battle with it in the Robocode home that the build lays out
# under target/robocode, and prints the results table.
# Usage: sh battle.sh BATTLE_FILE [ROBOCODE OPTIONS], e.g. sh battle.sh battles/duel.battle -nodisplay
set -e
cd "$(dirname "$0")"
battle=$(realpath "$1")
shift
mvn -q -B package -DskipTests
rm -f target/results.txt
java --add-opens=java.base/sun.net.www.protocol.jar=ALL-UNNAMED \
	--add-opens=java.base/java.lang.reflect=ALL-UNNAMED --add-opens=java.desktop/sun.awt=ALL-UNNAMED \
	-cp 'target/robocode/libs/*' robocode.Robocode -cwd target/robocode \
	-battle "$battle" -results "$PWD/target/results.txt" "$@"
cat target/results.txt
