<?php
require __DIR__ . '/../lib/db.php';
// Stub backend endpoint. all products, or ?content_id=X for one (always an array)
if (isset($_GET['content_id']) || isset($_POST['content_id'])) {
    reply(q('SELECT ' . CONTENT_COLS . ' FROM products WHERE id = ?', [param('content_id')])->fetchAll());
}
reply(q('SELECT ' . CONTENT_COLS . ' FROM products ORDER BY content_date DESC, id DESC')->fetchAll());
