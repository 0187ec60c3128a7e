#!/usr/bin/env bash
# Stand-in for the smart-card PKCS#11 middleware and its card: sets up SoftHSM2 (Debian softhsm2)
# as the PKCS#11 library at the path the CryptoTI adapter loads, /usr/lib/pkcs11/libgclib.so, and
# writes one token with an RSA signing key pair and a self-signed certificate.
# Usage: stubs/softhsm/setup-token.sh   (as root; settings below may be overridden by environment)
# Then: export SOFTHSM2_CONF=$SOFTHSM_DIR/softhsm2.conf
set -euo pipefail

SOFTHSM_DIR=${SOFTHSM_DIR:-/tmp/sydaren-softhsm}
TOKEN_LABEL=${TOKEN_LABEL:-SydaRen Token}
SO_PIN=${SO_PIN:-87654321}
USER_PIN=${USER_PIN:-1234}
KEY_LABEL=${KEY_LABEL:-Signature}
KEY_ID=${KEY_ID:-a1b2}
LIB=/usr/lib/softhsm/libsofthsm2.so

missing=()
for p in softhsm2 opensc openssl; do
  dpkg -s "$p" >/dev/null 2>&1 || missing+=("$p")
done
if [ "${#missing[@]}" -gt 0 ]; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q "${missing[@]}"
fi

mkdir -p /usr/lib/pkcs11
ln -sf "$LIB" /usr/lib/pkcs11/libgclib.so

rm -rf "$SOFTHSM_DIR"
mkdir -p "$SOFTHSM_DIR/tokens"
cat > "$SOFTHSM_DIR/softhsm2.conf" <<CONF
directories.tokendir = $SOFTHSM_DIR/tokens
objectstore.backend = file
log.level = ERROR
CONF
export SOFTHSM2_CONF="$SOFTHSM_DIR/softhsm2.conf"

softhsm2-util --init-token --free --label "$TOKEN_LABEL" --so-pin "$SO_PIN" --pin "$USER_PIN" >/dev/null

work=$(mktemp -d)
trap 'rm -rf "$work"' EXIT
openssl req -x509 -newkey rsa:2048 -nodes -keyout "$work/key.pem" -out "$work/cert.pem" -days 3650 \
  -subj "/C=LU/O=SydaRen Test/CN=Test Signer" \
  -addext "keyUsage=critical,digitalSignature,nonRepudiation" 2>/dev/null
openssl pkcs8 -topk8 -nocrypt -in "$work/key.pem" -outform DER -out "$work/key.der"
openssl rsa -in "$work/key.pem" -pubout -outform DER -out "$work/pub.der" 2>/dev/null
openssl x509 -in "$work/cert.pem" -outform DER -out "$work/cert.der"

p11() { pkcs11-tool --module "$LIB" --token-label "$TOKEN_LABEL" --login --pin "$USER_PIN" "$@" >/dev/null; }
p11 --write-object "$work/key.der" --type privkey --id "$KEY_ID" --label "$KEY_LABEL" --usage-sign
p11 --write-object "$work/pub.der" --type pubkey --id "$KEY_ID" --label "$KEY_LABEL" --usage-sign
p11 --write-object "$work/cert.der" --type cert --id "$KEY_ID" --label "$KEY_LABEL"

echo "SoftHSM token \"$TOKEN_LABEL\" ready; export SOFTHSM2_CONF=$SOFTHSM2_CONF"
