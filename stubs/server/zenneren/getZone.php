<?php
require __DIR__ . '/../lib/db.php';
// Stub backend endpoint. zone_id -> that zone's explanation
$z = q('SELECT text FROM zones WHERE id = ?', [param('zone_id')])->fetchColumn();
if ($z === false) fail(404, 'Zone not found');
reply(['code' => 200, 'text' => $z]);
