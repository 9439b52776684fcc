<?php
require __DIR__ . '/lib/db.php';
reply(q('SELECT ' . CONTENT_COLS . ' FROM news ORDER BY content_date DESC, id DESC')->fetchAll());
