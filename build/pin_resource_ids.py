#!/usr/bin/env python3
"""Writes a values/public.xml that gives every resource named in the committed R.java its own id under aapt.

Usage: pin_resource_ids.py R.java res-dir out/values/public.xml
Every id of R.id is declared and pinned; any other R.java resource is pinned when res-dir defines it."""
import os, re, sys
import xml.etree.ElementTree as ET

r_java, res_dir, out = sys.argv[1:4]

entries, kind = [], None
for line in open(r_java, encoding="utf-8"):
	m = re.match(r"\s*public static final class (\w+)", line)
	if m:
		kind = m.group(1)
		continue
	m = re.match(r"\s*public static final int (\w+) = (0x[0-9a-fA-F]+);", line)
	if m and kind != "styleable":
		entries.append((kind, m.group(1), m.group(2)))

VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style", "attr": "attr",
	"string-array": "array", "integer-array": "array", "array": "array", "integer": "integer", "bool": "bool",
	"plurals": "plurals", "drawable": "drawable"}
defined = set()
for folder in os.listdir(res_dir):
	kind = folder.split("-")[0]
	path = os.path.join(res_dir, folder)
	for name in os.listdir(path):
		if kind != "values":
			defined.add((kind, name.split(".")[0]))
			continue
		for el in ET.parse(os.path.join(path, name)).getroot().iter():
			tag = "attr" if el.tag == "attr" else el.get("type") if el.tag == "item" else VALUE_TAGS.get(el.tag)
			if tag and el.get("name"):
				defined.add((tag, el.get("name").replace(".", "_")))

lines = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
for kind, name, value in entries:
	if kind == "id":
		lines.append('\t<item type="id" name="%s"/>' % name)
	elif (kind, name) not in defined:
		continue
	lines.append('\t<public type="%s" name="%s" id="%s"/>' % (kind, name, value))
lines.append("</resources>")
os.makedirs(os.path.dirname(out), exist_ok=True)
with open(out, "w", encoding="utf-8") as f:
	f.write("\n".join(lines) + "\n")
