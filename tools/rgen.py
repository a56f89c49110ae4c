"""Writes R.java for each library "package:R.txt": only the library's symbols, with the final ids
of the app's R.txt."""
import os
import sys

app_txt, out_dir, *packages = sys.argv[1:]
final = {}
for line in open(app_txt, encoding="utf-8"):
    kind, rtype, name, value = line.rstrip("\n").split(" ", 3)
    final[(rtype, name)] = (kind, value)


def write(package, symbols):
    by_type = {}
    for key in symbols:
        if key in final:
            by_type.setdefault(key[0], []).append(key)
    lines = [f"package {package};", "", "public final class R {"]
    for rtype, keys in by_type.items():
        lines.append(f"    public static final class {rtype} {{")
        for key in keys:
            kind, value = final[key]
            if kind == "int[]":
                lines.append(f"        public static final int[] {key[1]} = {value};")
            else:
                lines.append(f"        public static final int {key[1]} = {value};")
        lines.append("    }")
    lines.append("}")
    path = os.path.join(out_dir, *package.split("."), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w", encoding="utf-8") as f:
        f.write("\n".join(lines) + "\n")


for spec in packages:
    package, txt = spec.split(":", 1)
    if os.path.exists(os.path.join(out_dir, *package.split("."), "R.java")):
        continue
    keys = []
    for line in open(txt, encoding="utf-8"):
        parts = line.split(" ", 3)
        if len(parts) == 4:
            keys.append((parts[1], parts[2]))
    write(package, keys)
