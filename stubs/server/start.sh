# Starts server.py, the replacement for the app's web service and the Foursquare API (which can't be reached here), with its certificate, trust store and hosts file in DIR.
# usage: sh stubs/server/start.sh DIR   (idempotent; exit 0 when the server answers on 127.0.0.1:443)
set -e
[ -n "$1" ] || { echo "usage: sh start.sh DIR" >&2; exit 2; }
HERE=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$1"
DIR=$(cd "$1" && pwd)
NAMES="ws.mallorca-app.example ws.cityguide.example ws.ciudadguia.example ws.service-host.example ws.servicio.example api.foursquare.com foursquare.com es.foursquare.com"
up() { python3 -c "import socket, ssl; ssl._create_unverified_context().wrap_socket(socket.create_connection(('127.0.0.1', 443), 1)).close()" 2>/dev/null; }

echo "127.0.0.1 $NAMES localhost" > "$DIR/hosts"
if up; then
	# a server is already running: trust the certificate it serves
	python3 -c "import ssl; print(ssl.get_server_certificate(('127.0.0.1', 443)), end='')" > "$DIR/ws-served.pem"
	if ! cmp -s "$DIR/ws-served.pem" "$DIR/ws-cert.pem"; then
		mv "$DIR/ws-served.pem" "$DIR/ws-cert.pem"
		rm -f "$DIR/ws-key.pem" "$DIR/truststore.p12"
	fi
	rm -f "$DIR/ws-served.pem"
elif [ ! -f "$DIR/ws-cert.pem" ] || [ ! -f "$DIR/ws-key.pem" ]; then
	SAN=$(echo "$NAMES" | sed 's/\([^ ]*\)/DNS:\1/g; s/ /,/g')
	openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=ws.mallorca-app.example" -addext "subjectAltName=$SAN" \
		-keyout "$DIR/ws-key.pem" -out "$DIR/ws-cert.pem" 2>/dev/null
	rm -f "$DIR/truststore.p12"
fi
if [ ! -f "$DIR/truststore.p12" ]; then
	keytool -importcert -noprompt -alias ws -file "$DIR/ws-cert.pem" -keystore "$DIR/truststore.p12" \
		-storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
up && exit 0

START=$(command -v setsid || true)
nohup $START python3 "$HERE/server.py" "$DIR/ws-cert.pem" "$DIR/ws-key.pem" > "$DIR/server.log" 2>&1 < /dev/null &
echo $! > "$DIR/server.pid"
for i in $(seq 50); do
	up && exit 0
	sleep 0.2
done
echo "server did not start; see $DIR/server.log" >&2
exit 1
