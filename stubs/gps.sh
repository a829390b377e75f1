#!/usr/bin/env bash
# Stand-in for the GPS receiver (a device): a pseudo-terminal from socat, linked at
# the path given (default /dev/ttyUSB9), which sends the NMEA sentences of a file
# (default stubs/nmea.txt) a line at a time, over and over. Runs until stopped.
# Start: bash stubs/gps.sh [link] [sentences file]
set -u
if [ "${1:-}" = --feed ]; then
    while :; do
        while IFS= read -r line; do printf '%s\r\n' "$line" || exit; sleep 0.5; done < "$2"
    done
fi
link=${1:-/dev/ttyUSB9}
file=$(realpath "${2:-$(dirname "$0")/nmea.txt}")
exec socat pty,raw,echo=0,link="$link" EXEC:"bash $(realpath "$0") --feed $file"
