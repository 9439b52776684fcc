<?php
// Router for `php -S 127.0.0.1:80 -t stubs/server stubs/server/router.php`:
// serves /uploads/<name> from the data dir, hides lib/ and the SQL files, else lets PHP serve the docroot.
$path = parse_url($_SERVER['REQUEST_URI'], PHP_URL_PATH);
if (preg_match('#^/uploads/([A-Za-z0-9_.-]+)$#', $path, $m)) {
    require __DIR__ . '/lib/db.php';
    $file = data_dir() . '/uploads/' . $m[1];
    if ($m[1][0] === '.' || !is_file($file)) fail(404, 'Not found', 404);
    $types = ['png' => 'image/png', 'jpg' => 'image/jpeg', 'jpeg' => 'image/jpeg', 'gif' => 'image/gif', 'webp' => 'image/webp'];
    header('Content-Type: ' . ($types[strtolower(pathinfo($file, PATHINFO_EXTENSION))] ?? 'application/octet-stream'));
    header('Content-Length: ' . filesize($file));
    readfile($file);
    return true;
}
if (preg_match('#^/lib/|\.sql$|^/router\.php#', $path)) {
    http_response_code(404);
    return true;
}
return false;
