#!/usr/bin/env python3
"""Stand-in for the utility's billing and meter-reading servers (a stub, not the real service).

Serves https://billing.example/base/get_bill, .../base/contact_sub and
https://portal.example/base/get_reading on 127.0.0.1:443 with stubs/server.key and
stubs/server.crt (the certificate the app pins as res/raw/server). Every answer is built from the
account asked for in stubs/accounts.json, whose dates are days before today. contact_sub appends
the posted fields to the outbox file (STUB_OUTBOX, default /tmp/meter-stub-outbox.txt).

    python3 stubs/server.py [seconds]    # prints READY when listening, stops after seconds (1800)
"""
import datetime, json, os, ssl, sys, threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
OUTBOX = os.environ.get("STUB_OUTBOX", "/tmp/meter-stub-outbox.txt")


def day(days_ago, fmt):
    return (datetime.date.today() - datetime.timedelta(days=days_ago)).strftime(fmt)


def one_or_many(items):
    return items[0] if len(items) == 1 else items


def get_bill(record):
    if record is None:
        return {"Result": {"MEESEGE_FLAG": 1}}
    if not record.get("bill", True):
        return {"Result": {"MEESEGE_FLAG": 103}}
    second = record.get("meter_no_2", {})
    return {
        "Result": {"MEESEGE_FLAG": 0},
        "BillDetails": {
            "CONSUMER_NAME": record["name"],
            "SAPAccountNumber": record["account"],
            "INVOICE_DATE": day(record["bill_days_ago"], "%Y/%m/%d"),
            "PERIOD_DAT_FINISH": day(record["last_read_days_ago"], "%Y/%m/%d"),
            "AMPER_SERVICE": record["service"],
            "METER_NO_2": second.get("serial", ""),
            "PRESENT_READING_2": second.get("reading", 0),
            "MULTI_FACTOR_2": second.get("factor", 0),
        },
        "BillAttachmentDetails": {
            "MeterCount": len(record["meters"]),
            "MeterDetails": one_or_many([
                {"MeterSerialNumber": m["serial"], "CurrentReading": str(m["reading"]),
                 "MultiplicationFactor": m["factor"]} for m in record["meters"]]),
        },
    }


def get_reading(record):
    readings = (record or {}).get("readings", [])
    if not readings:
        return {"Result": {"MEESEGE_FLAG": 1}}
    return {
        "Result": {"MEESEGE_FLAG": 0},
        "MeterReadInformation": {"MeterReadDetails": one_or_many([
            {"MeterNumber": {"_": r["serial"]}, "MeterReading": r["reading"],
             "MeterReadingDate": int(day(r["days_ago"], "%Y%m%d")),
             "MeterReadingStatus": r.get("status", 1)} for r in readings])},
    }


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        length = int(self.headers.get("Content-Length", 0))
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode("utf-8")).items()}
        with open(os.path.join(HERE, "accounts.json"), encoding="utf-8") as f:
            accounts = json.load(f)
        record = accounts.get(form.get("account", ""))
        if record is not None:
            record["account"] = form["account"]
        if self.path == "/base/get_bill":
            body = {"getBillInformationResult": get_bill(record)}
        elif self.path == "/base/get_reading":
            body = {"getMeterReadInformationResult": get_reading(record)}
        elif self.path == "/base/contact_sub":
            with open(OUTBOX, "a", encoding="utf-8") as f:
                f.write(json.dumps(form, ensure_ascii=False) + "\n")
            body = {"Result": {"MEESEGE_FLAG": 0}}
        else:
            self.send_error(404)
            return
        data = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, fmt, *args):
        sys.stderr.write("stub: " + fmt % args + "\n")


def main():
    seconds = float(sys.argv[1]) if len(sys.argv) > 1 else 1800
    server = ThreadingHTTPServer(("127.0.0.1", 443), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(HERE, "server.crt"), os.path.join(HERE, "server.key"))
    server.socket = context.wrap_socket(server.socket, server_side=True)
    threading.Timer(seconds, server.shutdown).start()
    print("READY", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
