<?php
require __DIR__ . '/../lib/db.php';
// Stub backend endpoint: the content rows, newest first.
reply(q('SELECT ' . CONTENT_COLS . ' FROM tips ORDER BY content_date DESC, id DESC')->fetchAll());
