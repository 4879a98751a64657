#!/usr/bin/env python3
"""Stand-in for the weather server that the app reads, and for its update feed. It is not that
server: it serves the data files in stubs/data on this machine only (127.0.0.1), in the page forms
that WeatherRepository parses:
  GET /menu?pm=<menu>                 data/menu-<menu>.html, a <select> with <optgroup>s
  GET /report?type=<type>&index=<id>  data/<type>/<id>.txt, one report line per text line
  GET /update.json                    the release feed, from data/release.json
  GET /<name>.apk                     the update file that the feed names
Every request must carry the basic-auth credentials that the app's settings give (METEO_USERNAME,
METEO_PASSWORD); it listens on the port of METEO_BASE_URL. Unset, these are the same defaults as the
secrets stand-in's (stubs/meteosecrets.c): http://127.0.0.1:8080/, meteo, meteo.
Usage: python3 stubs/server.py
"""
import base64
import html
import json
import os
import re
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qs, urlparse

DATA = Path(__file__).resolve().parent / "data"
BASE_URL = urlparse(os.environ.get("METEO_BASE_URL") or "http://127.0.0.1:8080/")
CREDENTIALS = "Basic " + base64.b64encode(
    f'{os.environ.get("METEO_USERNAME") or "meteo"}:{os.environ.get("METEO_PASSWORD") or "meteo"}'.encode()).decode()
NAME = re.compile(r"^[A-Za-z0-9_-]+$")  # menu, report type and index: no path parts


def report_page(title, text):
    if not text.strip():
        return "<html><body></body></html>"
    lines = "<br>".join(html.escape(line) for line in text.splitlines())
    return (f'<html><body><div class="pdo-name">{html.escape(title)}</div>'
            f'<div class="pdo-text"><div class="pdo-text-items">{lines}</div></div></body></html>')


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        if self.headers.get("Authorization") != CREDENTIALS:
            self.send_response(401)
            self.send_header("WWW-Authenticate", 'Basic realm="meteo"')
            self.send_header("Content-Length", "0")
            self.end_headers()
            return
        url = urlparse(self.path)
        query = {key: values[0] for key, values in parse_qs(url.query).items()}
        if url.path == "/menu" and NAME.match(query.get("pm", "")):
            page = DATA / f"menu-{query['pm']}.html"
            self.reply(page.read_bytes() if page.is_file() else b"<select></select>", "text/html")
        elif url.path == "/report" and NAME.match(query.get("type", "")) and NAME.match(query.get("index", "")):
            index = query["index"].upper()
            report = DATA / query["type"] / f"{index}.txt"
            text = report.read_text(encoding="utf-8") if report.is_file() else ""
            self.reply(report_page(index, text).encode(), "text/html")
        elif url.path == "/update.json":
            release = json.loads((DATA / "release.json").read_text(encoding="utf-8"))
            host = self.headers.get("Host", f"127.0.0.1:{self.server.server_port}")
            feed = {"version": release["version"], "releaseNotes": release["releaseNotes"],
                    "downloadUrl": f"http://{host}/{release['file']}"}
            self.reply(json.dumps(feed, ensure_ascii=False).encode(), "application/json")
        elif re.match(r"^/[A-Za-z0-9_.-]+\.apk$", url.path) and (DATA / url.path[1:]).is_file():
            self.reply((DATA / url.path[1:]).read_bytes(), "application/vnd.android.package-archive")
        else:
            self.send_error(404)

    def reply(self, body, content_type):
        self.send_response(200)
        self.send_header("Content-Type", content_type + ("; charset=utf-8" if content_type.startswith("text") else ""))
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    port = BASE_URL.port or 80
    print(f"stand-in weather server on http://127.0.0.1:{port}/", flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
